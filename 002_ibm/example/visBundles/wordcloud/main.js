// Sizes each word of the data by its value.
function wordcloud(el, rows) {
	rows.forEach(function (r) {
		var word = document.createElement("span");
		word.style.fontSize = r[1] + "px";
		word.textContent = r[0] + " ";
		el.appendChild(word);
	});
}

package com.ibm.ba.vis.service;

import com.ibm.ba.vis.service.gallery.FileGallery;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Example: generates the output of one chart instance from a gallery folder and writes each
 * output file under the output folder. Arguments: gallery folder, instance XML file, format,
 * output folder.
 */
public class VisualizationExample {

	public static void main(String[] args) throws Exception {
		String instanceXml = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		VisualizationService service = VisualizationServiceFactory.getService(new FileGallery(args[0]),
				new HashMap<String, String>());
		Map<String, byte[]> output = service.generate(instanceXml, args[2]);
		for (Map.Entry<String, byte[]> file : output.entrySet()) {
			Path target = Paths.get(args[3], file.getKey());
			// Directory entries of the implementation zip come back as empty arrays.
			if (file.getKey().endsWith("/")) {
				Files.createDirectories(target);
				continue;
			}
			Files.createDirectories(target.getParent());
			Files.write(target, file.getValue());
			System.out.println(target + " (" + file.getValue().length + " bytes)");
		}
	}
}

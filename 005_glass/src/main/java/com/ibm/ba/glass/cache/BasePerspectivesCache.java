/*
 * Shared logic for perspective caches, with subclasses supplying the storage.
 * initPerspectivesCache clears the store and adds each embedded perspective.
 * cacheExtensionPerspectives then adds perspectives declared as extensions that are neither
 * excluded nor already present. injectPerspectiveDefinitions attaches generated definitions, and
 * getPerspectives turns cached entries into JSON through a PerspectiveFilter. Definitions appear
 * in that output only after injection has run.
 */
package com.ibm.ba.glass.cache;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.exception.JSONFormatException;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.loader.PerspectiveLoader;
import com.ibm.ba.glass.model.PerspectiveProcessor;
import com.ibm.ba.glass.resource.Perspective;
import com.ibm.ba.glass.resource.ResourceFile;
import com.ibm.ba.glass.utils.JsonObjectUtils;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.util.ArrayList;
import java.util.Set;

import javax.inject.Inject;

public abstract class BasePerspectivesCache {

	private static final String PROPERTY_NAME = "name";
	private static final String PROPERTY_EXTENSION = "extension";
	private static final String PROPERTY_DEFINITION = "definition";

	// list of common built in perspective IDs that need to be excluded
	private static final String[] excludedPerspectiveIds = { "common" };

	@Inject
	private PerspectiveProcessor perspectiveProcessor;

	@Inject
	@Managed
	private PerspectiveLoader perspectiveLoader;

	/**
	 * Initialize the perspectives cache
	 * @throws JSONFormatException
	 */
	public void initPerspectivesCache() throws JSONFormatException {
		// Clearing first makes a repeated call rebuild the cache rather than add to earlier
		// entries.
		emptyCache();
		ArrayList<Perspective> perspectives = perspectiveLoader.getEmbeddedPerspectivesList();
		for(Perspective perspective :perspectives) {
			String perspectiveName = perspective.getPerspectiveName();
			JsonObject perspectiveSpec = JsonObjectUtils.convertToJsonObject(perspective.getPerspectiveSpec());
			addPerspectiveToCache(perspectiveName,perspectiveSpec);
		}
	}

	/**
	 * parse the json spec, looking for the 'lensable' property 
	 * if present, set the parsed boolean, otherwise return true
	 * @param spec (Theme/Perspective spec)
	 * @return boolean representing lensable
	 */
	public boolean getLensable(JsonObject spec) {
		// A spec without the key counts as lensable.
		boolean lensable = true;
		if(spec.containsKey("lensable")) {
			lensable = spec.getBoolean("lensable");	
		}
		return lensable;
	}

	public void cacheExtensionPerspectives (JsonObject jsonSpec, ResourceFile specResource) {
		JsonArray extensions = jsonSpec.getArray("extensions");
		// Each array element is cast to JsonObject, so every entry in "extensions" must be an
		// object carrying a "perspective" string.
		for(int i = 0; i < extensions.size(); i ++) {
			JsonObject extension = (JsonObject) extensions.get(i);
			String perspectiveID = extension.getString("perspective");
			if(isPerspectiveIDExcluded(perspectiveID)) continue;
			// An ID already cached, whether embedded or from an earlier extension, keeps its first
			// entry, and later extensions for the same ID are ignored. The check uses only the ID.
			if(containsPerspectiveID(perspectiveID, specResource)) continue;
			addNewPerspectiveExtensionToCache(jsonSpec, extension, specResource);
		}
	}

	/**
	 * Check if the perspective ID is in the list of excluded perspective IDs
	 * @param perspectiveID
	 */
	public boolean isPerspectiveIDExcluded(String perspectiveID) {
		boolean isExcluded = false;
		for(String id:excludedPerspectiveIds) {
			if(id.equals(perspectiveID)) {
				isExcluded = true;
			}
		}	
		return isExcluded;
	}

	/**
	 * Check if the perspective ID is already in the cache
	 * @param perspectiveID
	 */
	public boolean containsPerspectiveID(String perspectiveID, ResourceFile specResource) {
		return getCacheKeySet().contains(perspectiveID);
	}

	public void addDefaultPerspectiveValues(JsonObject json, PerspectiveCacheArtifact artifact, PerspectiveFilter filter){
		// Every entry gets "name". "extension" is written only for artifacts created from an
		// extension, and "definition" only when the filter's fields include it.
		json.put(PROPERTY_NAME, artifact.getPerspectiveId());
		if(artifact.isExtension()){
			json.put(PROPERTY_EXTENSION, artifact.getExtensionId());
		}
		if(filter.containsField(PROPERTY_DEFINITION)) {
			// The raw definition stays null until injectPerspectiveDefinitions has stored one on
			// this artifact.
			JsonObject rawDefinition = getRawDefinition(artifact);
			json.put(PROPERTY_DEFINITION, filter.apply(rawDefinition));
		}
	}

	public JsonObject getRawDefinition(PerspectiveCacheArtifact artifact) {
		return artifact.getDefinition();
	}

	public JsonObject generateRawDefinition(String perspectiveId) throws ResourceNotFoundException {
		return perspectiveProcessor.generateRawDefinition(perspectiveId);
	}

	public JsonArray getPerspectives(){
		return getPerspectives(new PerspectiveFilter());
	}

	/**
	 * Subclasses return one JSON object per cached perspective that passes the filter. The
	 * no-argument overload passes an empty filter, which matches everything and adds no
	 * definition.
	 */
	public abstract JsonArray getPerspectives(PerspectiveFilter filter);
	public abstract void addPerspectiveToCache(String perspectiveId, JsonObject jsonSpec);
	public abstract void addNewPerspectiveExtensionToCache(JsonObject jsonSpec, JsonObject extension, ResourceFile specResource);
	public abstract Set<String> getCacheKeySet();
	public abstract PerspectiveCacheArtifact getPerspectiveCacheArtifact(String id);
	public abstract void emptyCache();
	public abstract void injectPerspectiveDefinitions() throws ResourceNotFoundException;
}

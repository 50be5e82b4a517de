/*
 * Perspective cache backed by one static ExtensionArtifactCache keyed by perspective ID, so every
 * instance reads and writes the same entries. Embedded perspectives and extensions are stored as
 * PerspectiveCacheArtifact objects. getPerspectives hands out filtered copies, while
 * injectPerspectiveDefinitions fills each entry's definition in place.
 */
package com.ibm.ba.glass.cache;

import com.ibm.ba.glass.annotations.Cache;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.resource.ResourceFile;
import com.ibm.ba.glass.utils.ExtensionArtifactCache;
import com.ibm.ba.glass.utils.ExtensionArtifactCacheGImpl;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.util.Set;

import javax.enterprise.context.ApplicationScoped;

import org.apache.commons.lang.SerializationUtils;

@ApplicationScoped
@Cache("Glass")
public class GlassPerspectivesCache extends BasePerspectivesCache implements PerspectivesCache {

	private static final ExtensionArtifactCache<String, PerspectiveCacheArtifact> cache = new ExtensionArtifactCacheGImpl<String, PerspectiveCacheArtifact>();

	public GlassPerspectivesCache() {}

	@Override
	public void addPerspectiveToCache(String perspectiveId, JsonObject json) {
		// Embedded entries have no extension ID, type or schema version, so isExtension is false
		// and isType matches any query.
		PerspectiveCacheArtifact artifact = new PerspectiveCacheArtifact(perspectiveId, getLensable(json));
		cache.put(perspectiveId, artifact);
	}

	@Override
	public void addNewPerspectiveExtensionToCache(JsonObject jsonSpec, JsonObject extension, ResourceFile specResource) {
		// The extension ID comes from the enclosing spec's "name", while lensable, type and
		// perspective come from the extension entry itself.
		String extensionId = jsonSpec.getString("name");
		String schemaVersion = jsonSpec.getString("schemaVersion");
		String type = extension.getString("type");
		String perspectiveId = extension.getString("perspective");
		PerspectiveCacheArtifact artifact = new PerspectiveCacheArtifact(perspectiveId, getLensable(extension), extensionId, type, schemaVersion);
		cache.put(perspectiveId, artifact);
	}

	@Override
	public PerspectiveCacheArtifact getPerspectiveCacheArtifact(String perspectiveId) {
		return cache.get(perspectiveId);
	}

	@Override
	public JsonArray getPerspectives(PerspectiveFilter filter) {
		JsonArray json = new JsonArray();
		for(String perspectiveId : cache.getkeySet()) {
			// Serializing and deserializing gives a detached copy, so filtering and lensing the
			// copy's definition leaves the cached artifact untouched.
			PerspectiveCacheArtifact artifactCopy = (PerspectiveCacheArtifact) SerializationUtils.clone(cache.get(perspectiveId));
			if(filter.apply(artifactCopy)) {
				JsonObject perspectiveJson = new JsonObject();
				addDefaultPerspectiveValues(perspectiveJson, artifactCopy, filter);
				json.add(perspectiveJson);
			}
		}
		return json;
	}

	@Override
	public void injectPerspectiveDefinitions() throws ResourceNotFoundException {
		for(String perspectiveId : getCacheKeySet()) {
			PerspectiveCacheArtifact artifact = getPerspectiveCacheArtifact(perspectiveId);
			// Each definition is generated from the perspective ID and set on the cached object
			// itself. A ResourceNotFoundException stops the loop, leaving the remaining entries
			// without a definition.
			JsonObject definition = generateRawDefinition(artifact.getPerspectiveId());
			artifact.setDefinition(definition);
		}
	}

	public Set<String> getCacheKeySet() {
		return cache.getkeySet();
	}

	public void emptyCache() {
		cache.emptyCache();
	}

	protected ExtensionArtifactCache<String, PerspectiveCacheArtifact> getPerspectivesCache() {
		return cache;
	}
}

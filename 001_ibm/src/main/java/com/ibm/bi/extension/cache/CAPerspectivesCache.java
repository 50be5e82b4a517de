/*
 * Keeps perspectives in a static map shared by every instance, keyed by the bare perspective ID
 * for plain entries and by perspective ID plus tenant for extension entries. Extensions register
 * through addNewPerspectiveExtensionToCache, which takes the tenant from where the spec file lies,
 * and containsPerspectiveID checks both key forms. getPerspectives turns filtered copies of the
 * entries into JSON, adding the tenant for extension entries.
 */
package com.ibm.bi.extension.cache;

import com.ibm.ba.glass.annotations.Cache;
import com.ibm.ba.glass.cache.BasePerspectivesCache;
import com.ibm.ba.glass.cache.PerspectiveCacheArtifact;
import com.ibm.ba.glass.cache.PerspectiveFilter;
import com.ibm.ba.glass.cache.PerspectivesCache;
import com.ibm.ba.glass.exception.ResourceNotFoundException;
import com.ibm.ba.glass.resource.ResourceFile;
import com.ibm.ba.glass.utils.ExtensionArtifactCache;
import com.ibm.ba.glass.utils.ExtensionArtifactCacheGImpl;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.io.File;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;

import org.apache.commons.lang.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
@Cache("NorbeviaAnalytics")
public class CAPerspectivesCache extends BasePerspectivesCache implements PerspectivesCache{
	public static final String TENANT_ID_KEY = "tenantID";
	/**
	 * Static, so every instance of this class reads and writes the same entries.
	 */
	private static final ExtensionArtifactCache<String, CAPerspectiveCacheArtifact> cache = (ExtensionArtifactCache) new ExtensionArtifactCacheGImpl();
	private static final Logger LOGGER = LoggerFactory.getLogger(CAPerspectivesCache.class);

	@Override
	public void addPerspectiveToCache(String perspectiveId, JsonObject jsonSpec) {
		CAPerspectiveCacheArtifact artifact = new CAPerspectiveCacheArtifact(perspectiveId, getLensable(jsonSpec));
		// Plain entries use the bare perspective ID as key and carry no tenant.
		cache.put(perspectiveId, artifact);
	}

	public void addNewPerspectiveExtensionToCache(JsonObject jsonSpec, JsonObject extension, ResourceFile specResource) {
		String extensionID = jsonSpec.getString("name");
		String schemaVersion = jsonSpec.getString("schemaVersion");
		String type = extension.getString("type");
		String perspectiveID = extension.getString("perspective");
		String tenantID = getTenantID(specResource);
		// Example: perspective "home" from tenant directory "t1" is stored under "home-t1", so the
		// same perspective from two tenants gives two entries.
		String cacheKey = buildTenantedCacheKey(perspectiveID, tenantID);
		CAPerspectiveCacheArtifact artifact = new CAPerspectiveCacheArtifact(perspectiveID, getLensable(extension), extensionID, type, schemaVersion, tenantID);
		cache.put(cacheKey, artifact);
	}

	// The tenant ID is the name of the directory two levels above the spec file
	private String getTenantID(ResourceFile specResource) {
		// Example: spec at .../t1/myExt/spec.json gives tenant "t1"; a spec in a "global"
		// directory gives "global", which the artifact later reports as "".
		File tenantDirectory = specResource.getFile().getParentFile().getParentFile();
		return tenantDirectory.getName();
	}

	private String buildTenantedCacheKey(String perspectiveID, String tenantID) {
		return perspectiveID + "-" + tenantID;
	}

	public boolean containsPerspectiveID(String perspectiveID, ResourceFile specResource) {
		String tenantID = getTenantID(specResource);
		String cacheKey = buildTenantedCacheKey(perspectiveID, tenantID);
		// True if the perspective exists either as a plain entry or as an entry of this spec's
		// tenant.
		return cache.getkeySet().contains(perspectiveID) || cache.getkeySet().contains(cacheKey);
	}

	@Override
	public JsonArray getPerspectives(PerspectiveFilter filter) {
		JsonArray json = new JsonArray();
		for (String perspectiveId : cache.getkeySet()) {
			// The filter and the default-value step work on a serialized copy, so nothing they do
			// can change the cached entry.
			CAPerspectiveCacheArtifact artifactCopy = (CAPerspectiveCacheArtifact) SerializationUtils.clone(cache.get(perspectiveId));
			if (filter.apply(artifactCopy)) {
				JsonObject perspectiveJson = new JsonObject();
				addDefaultPerspectiveValues(perspectiveJson, artifactCopy, filter);

				// Only extension entries get a tenantID field; plain entries leave it out.
				if (artifactCopy.isExtension()) {
					perspectiveJson.put(TENANT_ID_KEY, artifactCopy.getTenantID());
				}
				json.add(perspectiveJson);
			}
		}
		return json;
	}

	@Override
	public PerspectiveCacheArtifact getPerspectiveCacheArtifact(String perspectiveId) {
		// The key must match the stored form, so extension entries need the perspective-tenant key
		// here.
		return cache.get(perspectiveId);
	}

	@Override
	public Set<String> getCacheKeySet() {
		return cache.getkeySet();
	}

	@Override
	public void emptyCache() {
		cache.emptyCache();
	}

	@Override
	public void injectPerspectiveDefinitions() throws ResourceNotFoundException {
	}

	@Override
	public JsonObject getRawDefinition(PerspectiveCacheArtifact artifact) {
		String perspectiveId = artifact.getPerspectiveId();
		try {
			// Any failure is logged and answered with an empty object instead of propagating.
			return generateRawDefinition(perspectiveId);
		} catch (Exception error) {
			LOGGER.error("Error getting definition for: "+perspectiveId, error);
			return new JsonObject();
		}
	}
}

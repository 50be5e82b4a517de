package com.ibm.ba.glass.utils;

import com.ibm.bi.json.JsonObject;

import java.time.Instant;
import java.util.Date;

import javax.ws.rs.core.EntityTag;

/**
 * Structure for storing items in a cache.
 */
public class CacheArtifact {

    private long version;
    private String id;
    private Date modificationTime;
    private String name;
    private EntityTag entityTag;

    private JsonObject specData;

    public static final String OBJ_NAME = "defaultName";
    public static final String OBJ_VERSION = "version";
    public static final String OBJ_MOD_TIME = "modificationTime";
    public static final String OBJ_ID = "id";

    // Spec attribute that is folded into the entity tag.
    private static final String SCHEMA_VERSION = "schemaVersion";

    /**
     * Construct a new CacheArtifact with the "minimum" set of properties from the JsonObject
     *
     * @param anObj
     *            object with required attributes
     */
    public CacheArtifact(JsonObject anObj) {
        // Version, id and modification time must be present; a missing version fails when unboxed
        // to long.
        this.version = (Long) anObj.get(OBJ_VERSION);
        this.id = (String) anObj.get(OBJ_ID);

        String objModTimeString = (String) anObj.get(OBJ_MOD_TIME);
        // Expects ISO-8601 text such as "1970-01-01T00:00:00Z"; null or other formats throw.
        Instant instant = Instant.parse(objModTimeString);
        // Truncates to whole seconds, e.g. 1700 ms after the epoch becomes 1000 ms.
        this.modificationTime = new Date(Date.from(instant).getTime() / 1000 * 1000);
        this.name = anObj.getString(OBJ_NAME);

        // The tag is the hash of name followed by version, e.g. name "a" and version 3 hash the
        // string "a3".
        String etagComputation = this.name + this.version;
        this.entityTag = new EntityTag(Integer.toString(etagComputation.hashCode()));

        this.specData = null;
    }

    /**
     * Construct a new CacheArtifact with the "minimum" set of properties from the JsonObject and add in a specData object.
     *
     * @param anObj
     *            object with required attributes
     *
     * @param spec
     *            specData JsonObject
     */
    public CacheArtifact(JsonObject anObj, JsonObject spec) {
        this(anObj);
        this.specData = spec;

        // With a spec, its schemaVersion is appended, so a schema change yields a new tag. Without
        // one, the name-and-version tag stays.
        if (spec != null) {
            String etagComputation = this.name + this.version + spec.getString(SCHEMA_VERSION);
            this.entityTag = new EntityTag(Integer.toString(etagComputation.hashCode()));
        }
    }

    /**
     *
     * @param version
     * @param id
     * @param modificationTime
     * @deprecated does not set name or entity tag
     */
    @Deprecated
    public CacheArtifact(long version, String id, Date modificationTime) {
        this.id = id;
        this.version = version;
        this.modificationTime = modificationTime;
    }

    public long getVersion() {
        return this.version;
    }

    public String getId() {
        return this.id;
    }

    public Date getModificationTime() {
        return this.modificationTime;
    }

    public String getName() {
        return this.name;
    }

    public EntityTag getEntityTag() {
        return this.entityTag;
    }

    public JsonObject getSpecData() {
        return this.specData;
    }

    /**
     * Builds a placeholder with version 0 and modification time at the epoch,
     * 1970-01-01T00:00:00Z.
     */
    public static CacheArtifact createTemporaryCacheArtifact(String name) {
        JsonObject object = new JsonObject();
        object.put("defaultName", name);
        object.put("modificationTime", new Date(0).toInstant().toString());
        object.put("version", Long.valueOf(0L));
        return new CacheArtifact(object);
    }

}

/*
 * Allows a perspective only when its environment "roles" array shares at least one entry with the
 * roles that RoleBuilder grants from the user's capabilities in the perspective context. If either
 * role array cannot be found, the perspective is allowed without any comparison. The helpers are
 * package-private, so code in the same package can call them or override them.
 */
package com.ibm.ca.glass.spi.filters;

import com.ibm.ba.glass.api.PerspectiveContext;
import com.ibm.ba.glass.spi.PerspectiveFilter;
import com.ibm.bi.glass.foundation.utils.RoleBuilder;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.util.Collections;
import java.util.List;

/**
 * This filter compares the roles specified in the "environment" section of a
 * perspective with the roles granted by the user's capabilities in the perspective context.
 *
 */
public class UserRolesFilter implements PerspectiveFilter {

    private static final String FILTER_ID = "userRolesFilter";

    @Override 
    public boolean doFilter(JsonObject plugin, PerspectiveContext context) {
        boolean ret = true; 

        JsonArray envRoles = getEnvRoles(plugin);
        if ( envRoles != null) {

            JsonArray usrRoles = getUserRoles(context);
            if ( usrRoles != null) {
                ret = doMatch(envRoles, usrRoles);
            }
        }
        
        return ret;
    }

    boolean doMatch(JsonArray envRoles, JsonArray usrRoles) {
        // Collections.disjoint is true for any empty array, so without this check two empty arrays
        // would reject the perspective; for example, env [] and user ["a"] still gives false.
        if (envRoles.isEmpty() && usrRoles.isEmpty()) {
            return true;
        }
        return !Collections.disjoint(envRoles, usrRoles);
    }

    JsonArray getEnvRoles(JsonObject plugin) {
        JsonObject env = (JsonObject) plugin.get("environment");
        // Returns null when there is no environment section or no roles key, which makes doFilter
        // allow the perspective.
        return env != null ? (JsonArray) env.get("roles") : null;
    }

    JsonArray getUserRoles(PerspectiveContext context) {
    
        JsonArray roles;
        List<String> roleList = null;
        JsonObject contextValue = context.getAdditionalContext("capabilities");
        if (contextValue != null) {
 
            JsonArray capabilities = (JsonArray)contextValue.get("context_part_jsonarray_values");
            if ( capabilities != null) {
 
                // determine the roles that are granted by the capabilities
                roleList = createRoleBuilder().getRoles(capabilities.items(String.class));
            }
        }

        // Only a missing capabilities part or missing values gives null; a role list from
        // RoleBuilder is wrapped even when empty, so it is still compared in doMatch.
        roles = roleList != null ? new JsonArray(roleList) : null;
        return roles;
    }

    /**
     * A subclass in the same package can override this to supply a different RoleBuilder than the
     * shared instance.
     */
    RoleBuilder createRoleBuilder() {
        return RoleBuilder.getInstance();
    }

    @Override
    public String getId() {
        return FILTER_ID;
    }
    
}

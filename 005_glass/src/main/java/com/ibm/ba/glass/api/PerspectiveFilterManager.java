/*
 * Prunes a JSON spec in place by running ordered PerspectiveFilter beans over every nested object.
 * It also rewrites every string through CDNPathResolver. CDI injects all filters once, and they
 * are sorted by getOrder. doFilter then builds a Filterer over all filters or a chosen subset, and
 * walks the spec recursively. An object for which any filter returns false is removed from its
 * parent object or array.
 */
package com.ibm.ba.glass.api;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.spi.PerspectiveFilter;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

@ApplicationScoped
public class PerspectiveFilterManager {

    /**
     * Filled and sorted once at injection; it is afterwards only read, so each Filterer sees
     * filters in ascending order.
     */
    private List<PerspectiveFilter> filtersList = new ArrayList<PerspectiveFilter>();

    @Inject @Managed
    CDNPathResolver cdnPathResolver;

    /**
     * Initializer method: CDI calls it after construction, passing every PerspectiveFilter bean
     * available.
     */
    @Inject
    void initFilters(Instance<PerspectiveFilter> providers) {
        if(!providers.isUnsatisfied()) {
            for(PerspectiveFilter provider : providers) {
                this.filtersList.add(provider);
            }
        }
        // Sorts by ascending getOrder. List.sort is stable, so filters with equal order keep the
        // order in which the providers were iterated.
        this.filtersList.sort((filterOne, filterTwo) -> {
            if(filterOne.getOrder()==filterTwo.getOrder()) {
                return 0;
            }
              else if (filterOne.getOrder()>filterTwo.getOrder()) {
                return 1;
              }
              else return -1;
        }) ;
    }

    /**
     * A null id set runs all filters. A non-null set runs only those whose id it contains, so an
     * empty set removes nothing but still resolves CDN strings.
     */
    public void doFilter(JsonObject spec, PerspectiveContext context, Set<String> filterIds) {      
      Filterer filterer = (filterIds!=null) ? 
          new Filterer(getSubsetOfFiltersList(filterIds)) : 
            new Filterer(filtersList); 
      filterer.filterOnObject(spec, context);
    }

    public void doFilter(JsonObject spec, PerspectiveContext context) { 
      doFilter(spec, context, null);

    }
    /**
     * Keeps the sorted order of filtersList; ids that match no filter are ignored.
     */
    private List<PerspectiveFilter> getSubsetOfFiltersList(Set<String> filterIds) {
        List<PerspectiveFilter> filters = new ArrayList<PerspectiveFilter>();

        for(PerspectiveFilter filter : filtersList) {
          String filterId = filter.getId();
          if(filterIds.contains(filterId))
            filters.add(filter);
        }
      return filters;
    }

  private class Filterer {
    private List<PerspectiveFilter> filtersList;

    public Filterer(List<PerspectiveFilter> filtersList) {
      this.filtersList = filtersList;
    }

    /**
     * An object is kept only if every filter accepts it; the first rejection ends the loop. A null
     * plugin is always kept.
     */
    private boolean filterPlugin(JsonObject plugin, PerspectiveContext context) {
        if(plugin!=null) {
          for(PerspectiveFilter filter : filtersList) {
              if(!filter.doFilter(plugin, context)) {
                  return false;
              }
          }
        }
        return true;
    }
    /**
     * Depth-first: children are filtered before their parent is tested, so filters see an already
     * pruned subtree, and a removed parent discards it anyway.
     */
    public void filterOnObject(JsonObject json, PerspectiveContext context) {
        Set<Map.Entry<String,Object>> entrySet = json.entrySet();
        Iterator<Map.Entry<String,Object>> iterator = entrySet.iterator();
        while(iterator.hasNext()) {
            Map.Entry<String,Object> entry = iterator.next();
            Object value = entry.getValue();
            if(value instanceof JsonObject) {
                JsonObject obj = (JsonObject)value;
                filterOnObject(obj, context);
                boolean isValid = filterPlugin(obj, context);
                if(!isValid) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the entry set is being walked.
                    iterator.remove();
                }
            } else if(value instanceof JsonArray) {
                filterOnArray((JsonArray)value, context);
            } else if(value instanceof String) {
                // Strings are replaced in place with their CDN-resolved form; numbers, booleans
                // and nulls are left alone.
                entry.setValue(resolveCdnPath((String)value, context));
            }
        }
    }

    private void filterOnArray(JsonArray json, PerspectiveContext context) {
        // walk backwards so that removing an element keeps the remaining indices valid
        for(int i=json.size()-1; i>=0; i--) {
            Object value = json.get(i);
            if(value instanceof JsonObject) {
                JsonObject obj = (JsonObject)value;
                filterOnObject(obj, context);
                boolean isValid = filterPlugin(obj, context);
                if(!isValid) {
                    json.remove(i);
                }
            } else if(value instanceof JsonArray) {
                filterOnArray((JsonArray)value, context);
            } else if(value instanceof String) {
                // Array strings get the same CDN rewrite as strings in objects.
                json.set(i,resolveCdnPath((String)value, context));
            }
        }
    }
    /**
     * Uses the outer manager's injected resolver, which is why Filterer is an inner class rather
     * than a static one.
     */
    private String resolveCdnPath(String value, PerspectiveContext context) {
      return cdnPathResolver.resolve(value, context);
  }
  }


}

/*
 * CDI producer for the RootFolder bean. The custom property com.ibm.ba.RootFolder names the
 * implementation, defaulting to "FSRootFolder". The bean with the matching RootFolderLiteral
 * qualifier is selected from all candidates received through setter injection. A name with no
 * matching bean is logged and produces null.
 */
package com.ibm.ba.glass.factory;

import com.ibm.ba.glass.annotations.Managed;
import com.ibm.ba.glass.annotations.RootFolderLiteral;
import com.ibm.ba.glass.resource.RootFolder;
import com.ibm.ba.glass.utils.CustomPropertyUtils;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.UnsatisfiedResolutionException;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for RootFolder implemenations.
 * 
 *
 */
@ApplicationScoped
public class RootFolderFactory {

    public final static String ROOT_FOLDER = "com.ibm.ba.RootFolder";
    
    private static final Logger LOGGER = LoggerFactory.getLogger(RootFolderFactory.class);
    
    private Instance<RootFolder> rootFolders;
    
    @Inject
    public void setRootFolders(@Any Instance<RootFolder> rootFolders) {
		this.rootFolders = rootFolders;
	}

	@Produces
    @Managed
    public RootFolder getRootFolder() {
	    String rootFolderName= getRootFolderName();
        RootFolderLiteral qualifier = new RootFolderLiteral(rootFolderName);
        try {
            return rootFolders.select(qualifier).get();
        } catch (UnsatisfiedResolutionException ex) {
	        LOGGER.error("Unable to retrieve RootFolder");
            ex.printStackTrace();
        }
        // Only an unsatisfied lookup ends here; an ambiguous resolution propagates.
        return null;
    }
    
	private String getRootFolderName (){
		return CustomPropertyUtils.readCustomProperty(ROOT_FOLDER, "FSRootFolder");
	}
}

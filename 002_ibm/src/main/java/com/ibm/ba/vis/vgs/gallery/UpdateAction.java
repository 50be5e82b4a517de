package com.ibm.ba.vis.vgs.gallery;

/**
 * Chooses what store does when an object with the same name already exists.
 */
public enum UpdateAction {
	FAIL,  	    // If  (an object already exists with the same Name - return an error to caller 
	UPDATE,     //     (an object already exists with the same Name - then update with the incoming object)
	REPLACE     //     (an object already exists with the same Name - then replace with the incoming object - deleting original items
}

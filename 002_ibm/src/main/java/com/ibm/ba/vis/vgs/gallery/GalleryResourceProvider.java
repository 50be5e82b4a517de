/*
 * Builds, once per class load, the single GalleryResource that provide() hands out. The gallery
 * manager class is named by the GALLERY_MANAGER system property, with DEFAULT_GALERRY_MANAGER as
 * the fallback, and is created through its public (DefinitionManager, ResourceManagerFactory)
 * constructor. The DefinitionManager it receives wraps a Woodstox-based DefinitionParser whose
 * input factory refuses external entities. Any failure during this setup is rethrown as a
 * RuntimeException, so the class fails to initialise and provide() can never be reached.
 */
package com.ibm.ba.vis.vgs.gallery;

import com.ctc.wstx.stax.WstxEventFactory;
import com.ctc.wstx.stax.WstxInputFactory;
import com.ctc.wstx.stax.WstxOutputFactory;
import com.ibm.ba.vis.schema.definition.DefinitionUpgrader;
import com.ibm.ba.vis.schema.definition.DefinitionValidatorFactory;
import com.ibm.ba.vis.vgs.atom.AtomResponder;
import com.ibm.ba.vis.vgs.bundle.DefinitionManager;
import com.ibm.ba.vis.vgs.parser.DefinitionParser;
import com.ibm.ba.vis.vgs.resources.ResourceManagerFactory;
import com.ibm.norbevia.rs.core.ResourceProvider;

import java.lang.reflect.Constructor;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;

public class GalleryResourceProvider implements ResourceProvider<GalleryResource> {

	static final String  GALLERY_MANAGER	   		   = "com.ibm.ba.vis.vgs.gallery.manager";
	static final String  DEFAULT_GALERRY_MANAGER  = "com.ibm.ba.vis.vgs.gallery.cm.CMGalleryManager";

	private static final GalleryResource INSTANCE;

	static {

		try {
			String galleryManagerClassNAme  = System.getProperty(GALLERY_MANAGER, DEFAULT_GALERRY_MANAGER);		

			/**
			 * Get Gallery Manager
			 */
			ClassLoader classLoader = GalleryResourceProvider.class.getClassLoader();
			// Unchecked cast: a class that does not implement GalleryManager only fails when the
			// newInstance result is assigned below, and that failure lands in the same catch
			// block.
			Class<? extends GalleryManager> galleryManagerClass = (Class<? extends GalleryManager>) classLoader.loadClass(galleryManagerClassNAme);		
			// getConstructor throws NoSuchMethodException unless a public constructor with exactly
			// these two parameter types exists.
			Constructor<? extends GalleryManager> constructor = galleryManagerClass.getConstructor(DefinitionManager.class, ResourceManagerFactory.class);


			/**
			 * Create Definition parser
			 */
			XMLOutputFactory outputFactory = new WstxOutputFactory();
			XMLEventFactory eventFactory = new WstxEventFactory();

			DefinitionParser parser = new DefinitionParser(createXMLInputFactory(), outputFactory, eventFactory);
			DefinitionUpgrader upgrader = new DefinitionUpgrader();
			DefinitionManager definitionManager = new DefinitionManager(parser, DefinitionValidatorFactory.getInstance(), upgrader);


			GalleryManager manager = constructor.newInstance(definitionManager,  ResourceManagerFactory.instance());	
			AtomResponder responder = new AtomResponder();
			INSTANCE = new GalleryResource( manager, responder );

		} catch (Exception e) { throw new RuntimeException(e); } 		
	}

	/**
	 * Creates an input factory that refuses to resolve external entities.
	 */
	private static XMLInputFactory createXMLInputFactory()
	{
		XMLInputFactory factory = new WstxInputFactory();
		// Entity references are reported as events instead of being expanded in place.
		factory.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, false);

		// Every external entity lookup fails with XMLStreamException, so a definition that
		// references one aborts parsing instead of reading the referenced resource.
		factory.setProperty(XMLInputFactory.RESOLVER, new XMLResolver() {

			@Override
			public Object resolveEntity(String publicID, String systemID, String baseURI, String namespace) throws XMLStreamException {
				throw new XMLStreamException("Access to denied to publicID=" + publicID + ", systemID=" + systemID + ".");
			}
		});
	
		return factory;
	}

	@Override	public Class<GalleryResource> getProvidedClass() {	return GalleryResource.class;	}
	@Override public GalleryResource provide() { return INSTANCE; 	}
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/*
 * Loads images from the "images" store or, where it has none, from the resources
 */
public final class ImageStoreLoader extends ResourceLoader {

	Hashtable index;
	public RecordFile store;

	/**
	 * Initializes the loader
	 *
	 * @param rs	helper used for loading the images
	 */
	public ImageStoreLoader(RecordStoreHelper rs) {
		super(rs);
		altName	= "images";
		resourceName = null;
	}

	/**
	 * Loads the index from the store
	 * @return always true
	 */
	public final boolean load() {
		store	= RecordUtil.open(altName);
		index	= RecordUtil.readIndex(store);

		if (index == null) {
			index	= new Hashtable(0);
		}
		
		ImageLoader.setLoader(this);
		return true;
	}

	/**
	 * Opens an image file from the record store when it is there,
	 * else from the resources
	 * 
	 * @param filename		name of the file
	 * @return		                An {@link InputStream} or 
	 * {@code null} if the file did not exist
	 */
	public final InputStream openStream(String filename) {
		// the first call loads the index
		if (index == null) {
			load();
		}

		InputStream	stream = null;
		byte[]		imageData;
		Integer		record;

		imageData = null;
		
		// the record of the file
		if ((record = (Integer)index.get(filename)) != null) {
			imageData = RecordUtil.readRecord(store, record.intValue());

			if (imageData != null) stream = new ByteArrayInputStream(imageData);
		}

		if (imageData == null) {
			stream = getClass().getResourceAsStream(filename);
		}
		
		return stream;
	}

	protected final void readData(DataInputStream dis){
		
	}
        
        public final InputStream openStreamById(int id){
            return null;
        }
        
        public final void release(){
            store.close();
        }
}

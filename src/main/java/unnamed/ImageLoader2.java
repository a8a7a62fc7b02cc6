package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/*
 * Carga imagenes desde el almacen "images" o, si no estan, desde los recursos
 */
public final class ImageLoader2 extends ResourceLoader {

	Hashtable index;
	public RecordEntry2 store;

	/**
	 * Initializes the loader
	 *
	 * @param rs	helper used for loading the images
	 */
	public ImageLoader2(RecordStoreHelper rs) {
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
	 * Carga, si existe, un archivo de imagen desde la memoria rms.
	 * Si no existe, lo carga desde los archivos locales
	 * 
	 * @param filename		nombre del archivo
	 * @return		                An {@link InputStream} or 
	 * {@code null} if the file did not exist
	 */
	public final InputStream openStream(String filename) {
		// La primera vez que se llama a la función se carga el archivo indice
		if (index == null) {
			load();
		}

		InputStream	stream = null;
		byte[]		imageData;
		Integer		da;

		imageData = null;
		
		// Se recupera la clave para el archivo
		if ((da = (Integer)index.get(filename)) != null) {
			imageData = RecordUtil.readRecord(store, da.intValue());

			if (imageData != null) stream = new ByteArrayInputStream(imageData);
		}

		if (imageData == null) {
			stream = getClass().getResourceAsStream(filename);
		}
		
		return stream;
	}

	protected final void readData(DataInputStream dis){
		
	}
        
        public final InputStream openStreamById(int com_id){
            return null;
        }
        
        public final void release(){
            store.close();
        }
}

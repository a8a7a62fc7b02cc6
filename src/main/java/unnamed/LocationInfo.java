package unnamed;

// The cell the phone is in, as CellSource collects it for the cell block of a request.
public final class LocationInfo {
   public StringBuffer laCodeBuf = new StringBuffer();
   public StringBuffer cellIdBuf = new StringBuffer();
   public StringBuffer mccBuf = new StringBuffer();
   public StringBuffer mncBuf = new StringBuffer();
   public StringBuffer homeMccBuf = new StringBuffer();
   public StringBuffer homeMncBuf = new StringBuffer();
   public StringBuffer uniqueIdBuf = new StringBuffer();
   public StringBuffer signalBuf = new StringBuffer();
   public String locationAreaCode;
   public String cellId;
   public String currentMcc;
   public String currentMnc;
   public String homeMcc;
   public String homeMnc;
   public String uniqueCellId;
   public String signalStrength;

   public static boolean isNotBlank(String text) {
      return text != null && text.trim().length() > 0;
   }
}

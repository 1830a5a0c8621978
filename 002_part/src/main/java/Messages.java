/**
 * This holds localized UI strings indexed by language, with 0 for Vietnamese and 1 for English,
 * plus the shared loading progress value.
 */
public final class Messages {
   public static String[] waitMessages = new String[]{"Vui lòng chờ...", "Please wait..."};
   public static final String[] stageLabels = new String[]{"Màn", "Stage"};
   public static final String[] loadingLabels = new String[]{"Đang tải", "Loading"};
   public static String currentText;
   /**
    * This is computed once when the class loads, so GameScreen.halfHeight must already be set by
    * then.
    */
   static int panelWidth = GameScreen.halfHeight - 20;
   public static int frame = 0;
   public static int progress = 0;
}

package info.bramevik.framework.helper;

public abstract class NHelperValidator {

    public static Boolean isNull(Object anyObject) {
        return anyObject == null;
    }

    /**
     * Checks only the end of the name, ignoring case, against four extensions. The file is never
     * opened or checked for existence.
     */
    public static boolean isVideoFile(String filePath) {
        // بررسی وجود مسیر فایل
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }

        // برای مقایسه بهتر، همه را یک دفعه به حروف کوچک تبدیل می‌کنیم
        String lowerPath = filePath.toLowerCase();

        // بررسی برای شناسایی پسوند فایل‌های ویدئویی
        String[] videoExtensions = {".mp4", ".mkv", ".mov", ".flv"};

        for (String extension : videoExtensions) {
            if (lowerPath.endsWith(extension)) {
                return true;
            }
        }

        return false;
    }

}

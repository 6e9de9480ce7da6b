package PellaLio;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The log file to write now under a rotation scheme: 0 as named, 1 daily, 2 weekly, 3 monthly. */
public class LogFileLocator {
    private static final String[] PATTERNS = {null, "yyyy-MM-dd", "YYYY-'W'ww", "yyyy-MM"};

    public static String resolve(String logFile, int scheme) {
        if (StringUtils.isEmpty(logFile) || scheme < 1 || scheme >= PATTERNS.length) {
            return logFile;
        }
        String stamp = "-" + DateTimeFormatter.ofPattern(PATTERNS[scheme]).format(LocalDate.now());
        String ext = StringUtils.fileExtension(logFile);
        return logFile.substring(0, logFile.length() - ext.length()) + stamp + ext;
    }
}

/*
 * Reads the plain-text list files a Sprint device keeps, one "name size" entry per line, into
 * SprintFile objects. It also names and deletes the local list and setting files. The path flows
 * loadFileListByPath or loadFileListByFile, then readLines for the raw lines, then
 * buildSprintFiles, which parses them against the folder holding the list file. The is...Name
 * checks compare suffixes, so full paths match as well as bare names.
 */
package im.xingzhe.lib.devices.sprint.util;

import android.text.TextUtils;

import im.xingzhe.lib.devices.sprint.SprintFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SprintFileUtils {
    
    public static final String FILE_LIST_NAME = "filelist.txt";
    public static final String FILE_LIST_TEMP_NAME = "filelist.tmp";
    public static final String SETTING_FILE_NAME = "Setting.json";

    public static final String MAP_LIST_NAME = "maplist.txt";
    
    public static final String ROUTE_LIST_NAME = "routelist.txt";
    public static final String ROUTE_EXTENSION = ".ro";
    
    /**
     * 解析 Sprint 端的文件列表记录，将记录信息转换成为SprintFile对象
     * @param folderPath 文件所在目录
     * @param lines  文件列表记录
     * @return 文件记录信息
     */
    public static List<SprintFile> buildSprintFiles(String folderPath, List<String> lines) {
        // Null input gives null, while an empty list gives an empty result.
        if (lines == null) return null;
        
        List<SprintFile> list = new ArrayList<>();
        
        for (String line : lines) {
            // Splits on single spaces and uses only the first two fields. For example, "track.fit
            // 2048" becomes name track.fit, path folder/track.fit and size 2048. Lines with fewer
            // than two fields, or whose second field is not a number (as with a double space), are
            // skipped.
            String[] split = line.split(" ");
            if (split.length < 2) continue;
            try {
                String name = split[0];
                String path = folderPath + File.separator + split[0];
                long size = Long.parseLong(split[1]);
                list.add(new SprintFile(name, path, size));
            } catch (Exception ignore) {}
        }
        
        return list;
    }
    
    /**
     * 从本地文件加载对应的文件列表
     * @param folderPath 文件列表所在目录
     * @param listPath   文件列表记录文件路径
     * @return  文件记录信息
     */
    public static List<SprintFile> loadSprintFiles(String folderPath, String listPath) {
        // readLines returns null only for a null path, and buildSprintFiles then returns null too.
        List<String> lines = readLines(listPath);
        return buildSprintFiles(folderPath, lines);
    }

    /**
     * 逐行读取文件内容
     * @param listPath 文件路径
     * @return  所有行
     */
    public static List<String> readLines(String listPath){
        if(listPath == null){
            return null;
        }

        List<String> lines = new ArrayList<>();

        // The reader is closed by try-with-resources and decodes with the platform default
        // charset. On an IOException, including a missing file, the trace is printed and the lines
        // read so far are returned, possibly none.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(listPath)))) {
            String line;

            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return lines;
    }

    /**
     * 加载指定路径的文件列表记录信息
     * @param filePath 文件
     * @return 指定文件的列表信息
     */
    public static List<SprintFile> loadFileListByPath(String filePath) {
        // Returns null for a null, blank or missing path. Otherwise the entries' paths are built
        // from the directory that contains the list file.
        if (filePath == null) return null;
        // The path is trimmed before the existence check and the read.
        // Like loadFileListByFile, it keeps the case.
        filePath = filePath.trim();
        if (TextUtils.isEmpty(filePath)) return null;
        File file = new File(filePath);
        if (! file.exists()) return null;
        List<String> lines = readLines(filePath);
        return buildSprintFiles(file.getParent(), lines);
    }

    /**
     * 加载指定路径的文件列表记录信息
     * @param filePath 文件
     * @return 指定文件的列表信息
     */
    public static List<SprintFile> loadFileListByFile(String filePath) {
        // Reaches the same parse as loadFileListByPath, but through loadSprintFiles and without a
        // separate blank check.
        if (filePath == null) return null;
        filePath = filePath.trim();
        File file = new File(filePath);
        if (! file.exists()) return null;
        return loadSprintFiles(file.getParent(), filePath);
    }
    
    public static boolean isFileListName(String name) {
        return name != null && name.endsWith(FILE_LIST_NAME);
    }
    public static boolean isSettingFileName(String name) {
        return name != null && name.endsWith(SETTING_FILE_NAME);
    }
    public static boolean isMapListName(String name) {
        return name != null && name.endsWith(MAP_LIST_NAME);
    }
    public static boolean isRouteListName(String name) {
        return name != null && name.endsWith(ROUTE_LIST_NAME);
    }
    public static boolean isRouteFile(String name) {
        return name != null && name.endsWith(ROUTE_EXTENSION);
    }

    /**
     * 删除本地路线列表记录文件
     */
    public static void deleteRouteList(String folderPath) {
        File oldFile = new File(folderPath, ROUTE_LIST_NAME);
        // The delete result is not checked, and a missing file is not treated as an error.
        if (oldFile.exists()) oldFile.delete();
    }

    /**
     * 删除本地地图列表记录文件
     *
     * @param dirPath 地图列表文件所在目录
     */
    public static void deleteMapList(String dirPath) {
        // Unlike deleteRouteList, a null directory returns here without building a File.
        if (dirPath == null) return;

        File mapListFile = new File(dirPath, MAP_LIST_NAME);
        if (mapListFile.exists()) mapListFile.delete();

    }

    /**
     * 删除Sprint端文件记录列表文件
     */
    public static void deleteAllSprintFiles(String folderPath) {
        // 删除路线文件列表
        deleteRouteList(folderPath);

        // 删除文件名文件
        File oldFile = new File(folderPath, FILE_LIST_NAME);
        // Together with deleteRouteList this removes routelist.txt, filelist.txt, maplist.txt and
        // Setting.json; filelist.tmp is not touched.
        if (oldFile.exists()) oldFile.delete();

        // 删除地图列表文件
        File mapListFile = new File(folderPath, MAP_LIST_NAME);
        if (mapListFile.exists()) mapListFile.delete();

        // 删除设置文件
        File settingFile = new File(folderPath, SETTING_FILE_NAME);
        if (settingFile.exists()) settingFile.delete();
    }
}

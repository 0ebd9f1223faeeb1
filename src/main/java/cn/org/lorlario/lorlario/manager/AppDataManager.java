/*
 * Keeps a list of vehicle records in memory, backed by the text file hphminfo.txt in the lorlario
 * folder on external storage, and offers helpers to read and write other small files there.
 * Records are stored as four comma-separated fields, and each record ends with "。". The single
 * instance loads the file once, when it is first built. After that, addCarInfo and removeCarInfo
 * change both the file and the list, then notify the registered listeners. Most storage methods
 * first compare getSdCardPath with its not-mounted string and do nothing when they match. The
 * kaoshi methods instead use the app's private data directory.
 */
package cn.org.lorlario.lorlario.manager;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.org.lorlario.lorlario.model.CarInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppDataManager {

    /**
     * Set on the first getInstance call. Building it reads hphminfo.txt from storage.
     */
    private static AppDataManager instance = null;

    /**
     * In-memory copy of the records in hphminfo.txt. getCarInfos returns this same list object, so
     * callers see later changes.
     */
    private List<CarInfo> carInfos = new ArrayList<>();

    /**
     * Plain list of callbacks. They are called in the order they were registered, on the thread
     * that changed the data.
     */
    private List<ChangeListener> listeners = new ArrayList<>();

    /**
     * Fills carInfos from the file. An empty result (storage not mounted, file missing or
     * unreadable) leaves the list empty.
     */
    private AppDataManager() {
        String hphmInfo = AppDataManager.readCarInfoFile();
        if (TextUtils.isEmpty(hphmInfo)) {
            return;
        }
        // For example, "A,B,C,D。E,F,G,H。" splits into two records. String.split drops the trailing
        // empty piece.
        String[] infos = hphmInfo.split("。");
        if (infos.length > 0) {
            for (String oneInfo : infos) {
                String[] details = oneInfo.split(",");
                // Pieces with fewer than four fields are skipped. Fields beyond the fourth are
                // ignored.
                if (details.length >= 4) {
                    CarInfo carInfo = new CarInfo();
                    carInfo.hpdd = details[0];
                    carInfo.hphm = details[1];
                    carInfo.hpzl = details[2];
                    carInfo.fdjh = details[3];
                    // A record is added only if no loaded record matches it on all four fields,
                    // compared case-sensitively. So a record repeated in the file is loaded once.
                    boolean add = true;
                    if (carInfos != null) {
                        if (carInfos.size() > 0) {
                            for (CarInfo eachCar : carInfos) {
                                if (eachCar.hpdd.equals(carInfo.hpdd) &&
                                        eachCar.hphm.equals(carInfo.hphm) &&
                                        eachCar.hpzl.equals(carInfo.hpzl) &&
                                        eachCar.fdjh.equals(carInfo.fdjh)) {
                                    add = false;
                                    break;
                                } else {
                                    add = true;
                                }
                            }
                            // add is false only when the loop broke on a full match.
                            if (add) {
                                carInfos.add(carInfo);
                            }
                        } else {
                            carInfos.add(carInfo);
                        }
                    }
                }
            }
        }
    }

    public interface ChangeListener {
        void onDataChanged();
    }

    public void addListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeListener(ChangeListener l) {
        listeners.remove(l);
    }

    private void notifyListeners() {
        for (ChangeListener l : listeners) {
            l.onDataChanged();
        }
    }

    /**
     * Creates the instance under a class lock, checking again inside the lock so that two first
     * callers build only one instance.
     */
    public static AppDataManager getInstance() {
        if (instance == null) {
            synchronized (AppDataManager.class) {
                if (instance == null) {
                    instance = new AppDataManager();
                }
            }
        }
        return instance;
    }

    public List<CarInfo> getCarInfos() {
        return carInfos;
    }

    /**
     * True only for the fully mounted state. A read-only mount counts as not mounted.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * When storage is not mounted, returns a fixed string instead of a path. Every caller compares
     * against that exact string to skip its storage work.
     */
    public static String getSdCardPath() {
        return isSdCardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() : "不适用";
    }

    /**
     * Makes the lorlario folder and its photo, upload, download and temp subfolders. mkdirs also
     * creates missing parents, and its result is ignored. The jkjl folder is not created here.
     */
    public void createAppDirs() {
        String sdPath = getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            // 创建主目录
            File mainDir = new File(sdPath + "/lorlario");
            if (!mainDir.exists()) {
                mainDir.mkdirs();
            }

            // 创建拍照目录
            File photoDir = new File(sdPath + "/lorlario/photo");
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }

            // 创建上传缓存目录
            File uploadDir = new File(sdPath + "/lorlario/upload");
            if (!uploadDir.exists()) {
                uploadDir.mkdirs();
            }

            // 创建下载目录
            File downloadDir = new File(sdPath + "/lorlario/download");
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            // 创建临时文件目录
            File tempDir = new File(sdPath + "/lorlario/temp");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything under it. Children are deleted first, then the
     * path itself. Nothing happens while storage is not mounted, even for paths outside it.
     */
    public static void deleteFile(File oldPath) {
        String sdPath = getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            if (oldPath.exists()) {
                if (oldPath.isFile()) {
                    oldPath.delete();
                } else if (oldPath.isDirectory()) {
                    File files[] = oldPath.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }
                }
                // A folder is empty by this point, so it can be removed. For a plain file this is
                // a second delete, which simply returns false.
                oldPath.delete();
            }
        }
    }

    /**
     * Takes raw record text and removes every exact occurrence of it from the file text. It then
     * rewrites the file and rebuilds the list. For example, removing "A,B,C,D。" from
     * "A,B,C,D。E,F,G,H。" leaves "E,F,G,H。". Returns false for empty input, an empty file, no
     * storage, or a failed write.
     */
    public boolean removeCarInfo(String carInfo) {
        if (TextUtils.isEmpty(carInfo)) {
            return false;
        }
        String fileInfo = AppDataManager.readCarInfoFile();
        if (TextUtils.isEmpty(fileInfo)) {
            return false;
        }
        // A plain text replace, not a match on whole records. If the input has no "。", that
        // separator stays behind. It then splits into an empty piece, which the four-field check
        // skips.
        String newFileInfo = fileInfo.replace(carInfo, "");
        carInfos.clear();
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {
            return false;
        } else {
            // The old file is deleted and recreated, so the append-mode stream below writes into
            // an empty file. In effect, the file is overwritten.
            File infoFile = new File(sdPath + "/lorlario/hphminfo.txt");
            if (infoFile.exists()) {
                infoFile.delete();
            }
            try {
                infoFile.createNewFile();
                FileOutputStream fileWriter = new FileOutputStream(infoFile, true);

                fileWriter.write(newFileInfo.getBytes());
                fileWriter.close();
            } catch (Exception e) {
                // A failed write returns before the list is rebuilt and before listeners are
                // notified.
                return false;
            }
            /* 更新内存carInfos */
            String[] infos = newFileInfo.split("。");
            if (infos.length > 0) {
                for (String oneInfo : infos) {
                    String[] details = oneInfo.split(",");
                    if (details.length >= 4) {
                        CarInfo carInfo2 = new CarInfo();
                        carInfo2.hpdd = details[0];
                        carInfo2.hphm = details[1];
                        carInfo2.hpzl = details[2];
                        carInfo2.fdjh = details[3];
                        boolean add = true;
                        if (carInfos != null) {
                            if (carInfos.size() > 0) {
                                for (CarInfo eachCar : carInfos) {
                                    if (eachCar.hpdd.equals(carInfo2.hpdd) &&
                                            eachCar.hphm.equals(carInfo2.hphm) &&
                                            eachCar.hpzl.equals(carInfo2.hpzl) &&
                                            eachCar.fdjh.equals(carInfo2.fdjh)) {
                                        add = false;
                                        break;
                                    } else {
                                        add = true;
                                    }
                                }
                                if (add) {
                                    carInfos.add(carInfo2);
                                }
                            } else {
                                carInfos.add(carInfo2);
                            }
                        }
                    }
                }
            }
        }
        // Listeners hear about the change only on this success path.
        this.notifyListeners();
        return true;
    }

    /**
     * Expects "hpdd,hphm,hpzl,fdjh" in that order. Each loaded record is rebuilt in the same form
     * and compared ignoring case. A match returns without writing or notifying anyone.
     */
    public void addCarInfo(String carInfo) {
        for (CarInfo tempInfo : carInfos) {
            String tempAll = tempInfo.hpdd + "," + tempInfo.hphm + "," +
                    tempInfo.hpzl + "," + tempInfo.fdjh;
            if (carInfo.equalsIgnoreCase(tempAll)) {
                return;
            }
        }
        // Every stored record ends with "。". If the current file text does not end with one, one
        // is added in front too, so the new record stays separate. For example, for the file
        // "A,B,C,D" this appends "。X,Y,Z,W。".
        String newHphminfo = carInfo + "。";
        String oldHphminfo = AppDataManager.readCarInfoFile();
        if (!TextUtils.isEmpty(oldHphminfo) && !oldHphminfo.endsWith("。")) {
            newHphminfo = "。" + newHphminfo;
        }
        // FileOutputStream can create the file but not its folder, so the lorlario folder is made
        // first.
        this.createAppDirs();
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File carInfoFile = new File(sdPath + "/lorlario/hphminfo.txt");

            try {
                // Append mode adds the record to the end and keeps the existing records.
                FileOutputStream fileWriter = new FileOutputStream(carInfoFile, true);

                fileWriter.write(newHphminfo.getBytes());
                fileWriter.close();
                // The list and the listeners are updated only after the file write succeeded.
                // Fields are read in the same order the file stores them.
                String[] details = carInfo.split(",");
                CarInfo carInfo1 = new CarInfo();
                carInfo1.hpdd = details[0];
                carInfo1.hphm = details[1];
                carInfo1.hpzl = details[2];
                carInfo1.fdjh = details[3];
                carInfos.add(carInfo1);
                this.notifyListeners();
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
    }

    /**
     * Static, so the constructor can call it before the instance exists. Returns "" when storage
     * is not mounted or the file cannot be opened or read. Such errors are logged, not thrown.
     */
    public static String readCarInfoFile() {
        String sdPath = AppDataManager.getSdCardPath();
        String hphminfo = "";
        if (sdPath.equals("不适用")) {

        } else {
            File carInfoFile = new File(sdPath + "/lorlario/hphminfo.txt");

            try {
                InputStream instream = new BufferedInputStream(new FileInputStream(carInfoFile));
                // The buffer is sized from available(), and the bytes are decoded with the
                // platform's default charset.
                int size = instream.available();
                byte[] buffer = new byte[size];
                instream.read(buffer);
                hphminfo = new String(buffer);
                instream.close();
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
        // Tabs, line feeds and carriage returns are removed, so line breaks in the file do not end
        // up inside fields. For example, "A,B,C,D。\nE,F,G,H。" becomes "A,B,C,D。E,F,G,H。".
        return hphminfo.replaceAll("[\\t\\n\\r]", "");
    }

    /* 用户图片 */
    public void createPhotoDir(String licenseNumber) {
        String sdPath = getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            // 创建照片目录
            File photoIdDir = new File(sdPath + "/lorlario/photo/" + licenseNumber);
            if (!photoIdDir.exists()) {
                photoIdDir.mkdirs();
            }
        }
    }

    /* 驾考记录图片 */
    public void createJkjlDir(String recordNumber) {
        String sdPath = getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            // 创建照片目录
            File photoIdDir = new File(sdPath + "/lorlario/jkjl/" + recordNumber);
            if (!photoIdDir.exists()) {
                photoIdDir.mkdirs();
            }
        }
    }

    /* 学习 */
    public void saveStudyData(String studyData) {
        this.createAppDirs();
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File studyFile = new File(sdPath + "/lorlario/study_a_b.txt");

            try {
                if (!studyFile.exists()) {
                    studyFile.createNewFile();
                }
                // Without append mode, the stream truncates any existing content before writing.
                FileOutputStream fileWriter = new FileOutputStream(studyFile);

                fileWriter.write(studyData.getBytes());
                fileWriter.close();
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
    }

    /**
     * 根据绝对路径写入文件
     *
     * @param fileData 文件内容
     * @param filePath 文件绝对路径
     */
    public void writeFileAtPath(String fileData, String filePath) {
        this.createAppDirs();
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {
        } else {
            File studyFile = new File(filePath);

            try {
                File dir = new File(studyFile.getParent());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!studyFile.exists()) {
                    studyFile.createNewFile();
                }
                FileOutputStream fileWriter = new FileOutputStream(studyFile);

                fileWriter.write(fileData.getBytes());
                fileWriter.close();
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
    }

    /**
     * filePath is relative to the lorlario folder. Any subfolder in it must already exist, because
     * only lorlario and its fixed subfolders are created. Otherwise createNewFile throws, and the
     * error is only logged.
     */
    public void writeDataFile(String fileData, String filePath) {
        this.createAppDirs();
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File studyFile = new File(sdPath + "/lorlario/" + filePath);

            try {
                if (!studyFile.exists()) {
                    studyFile.createNewFile();
                }
                FileOutputStream fileWriter = new FileOutputStream(studyFile);

                fileWriter.write(fileData.getBytes());
                fileWriter.close();
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
    }

    /**
     * Reads a file relative to lorlario. A missing file is created empty first, so the first read
     * returns "" and leaves an empty file behind. Returns "" when storage is not mounted or on any
     * error.
     */
    public String readDataFile(String filePath) {
        String fileData = "";
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File studyFile = new File(sdPath + "/lorlario/" + filePath);

            try {
                if (!studyFile.exists()) {
                    studyFile.createNewFile();
                }
                InputStream instream = new BufferedInputStream(new FileInputStream(studyFile));
                int size = instream.available();
                byte[] buffer = new byte[size];
                instream.read(buffer);
                fileData = new String(buffer);
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
        return fileData;
    }

    /**
     * Same steps as writeDataFile: the whole file is replaced with fileData.
     */
    public void overwriteDataFile(String fileData, String filePath) {
        this.createAppDirs();
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File studyFile = new File(sdPath + "/lorlario/" + filePath);

            try {
                if (!studyFile.exists()) {
                    studyFile.createNewFile();
                }
                FileOutputStream fileWriter = new FileOutputStream(studyFile);

                fileWriter.write(fileData.getBytes());
                fileWriter.close();
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
    }

    /**
     * Same steps and results as readDataFile.
     */
    public String readDataFileText(String filePath) {
        String fileData = "";
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File studyFile = new File(sdPath + "/lorlario/" + filePath);

            try {
                if (!studyFile.exists()) {
                    studyFile.createNewFile();
                }
                InputStream instream = new BufferedInputStream(new FileInputStream(studyFile));
                int size = instream.available();
                byte[] buffer = new byte[size];
                instream.read(buffer);
                fileData = new String(buffer);
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
        return fileData;
    }

    /* 举报电话 */
    public void saveJubaoPhone(String phoneNumber) {
        this.createAppDirs();
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File phoneFile = new File(sdPath + "/lorlario/jubao_phone.txt");

            try {
                if (!phoneFile.exists()) {
                    phoneFile.createNewFile();
                }
                FileOutputStream fileWriter = new FileOutputStream(phoneFile);

                fileWriter.write(phoneNumber.getBytes());
                fileWriter.close();
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
    }

    /**
     * Returns the content of jubao_phone.txt. If the file is missing, it is created empty and ""
     * is returned.
     */
    public String readJubaoPhone() {
        String phone = "";
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File phoneFile = new File(sdPath + "/lorlario/jubao_phone.txt");

            try {
                if (!phoneFile.exists()) {
                    phoneFile.createNewFile();
                }
                InputStream instream = new BufferedInputStream(new FileInputStream(phoneFile));
                int size = instream.available();
                byte[] buffer = new byte[size];
                instream.read(buffer);
                phone = new String(buffer);
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
        return phone;
    }

    /**
     * Overwrites yiche_two.txt with the given text.
     */
    public void saveYicheTwo(String saveInfo) {
        this.createAppDirs();
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File twoFile = new File(sdPath + "/lorlario/yiche_two.txt");

            try {
                if (!twoFile.exists()) {
                    twoFile.createNewFile();
                }
                FileOutputStream fileWriter = new FileOutputStream(twoFile);

                fileWriter.write(saveInfo.getBytes());
                fileWriter.close();
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
    }

    /**
     * Returns the content of yiche_two.txt. A missing file is created empty and read as "".
     */
    public String readYicheTwo() {
        String phone = "";
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File twoFile = new File(sdPath + "/lorlario/yiche_two.txt");

            try {
                if (!twoFile.exists()) {
                    twoFile.createNewFile();
                }
                InputStream instream = new BufferedInputStream(new FileInputStream(twoFile));
                int size = instream.available();
                byte[] buffer = new byte[size];
                instream.read(buffer);
                phone = new String(buffer);
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
        return phone;
    }

    /**
     * Writes to kaoshi.txt in the app's private data directory, found through the application
     * context, so there is no storage-mounted check. Returns true only after the write and close
     * finish. Any exception returns false.
     */
    public boolean saveKaoshi(String d) {
        String sdPath = cn.org.lorlario.lorlario.GZJJApp.getAppContext().getApplicationInfo().dataDir + "/";
        boolean success = false;
        File kaoFile = new File(sdPath + "kaoshi.txt");

        try {
            if (!kaoFile.exists()) {
                kaoFile.createNewFile();
            }
            FileOutputStream fileWriter = new FileOutputStream(kaoFile);

            fileWriter.write(d.getBytes());
            fileWriter.close();
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Reads kaoshi.txt from the app's data directory. A missing file is created empty, so the
     * result is "". Errors are logged and also give "".
     */
    public String readKaoshi() {
        String sdPath = cn.org.lorlario.lorlario.GZJJApp.getAppContext().getApplicationInfo().dataDir + "/";
        String kaoshi = "";
        File kaoFile = new File(sdPath + "kaoshi.txt");

        try {
            if (!kaoFile.exists()) {
                kaoFile.createNewFile();
            }
            InputStream instream = new BufferedInputStream(new FileInputStream(kaoFile));
            int size = instream.available();
            byte[] buffer = new byte[size];
            instream.read(buffer);
            kaoshi = new String(buffer);
        } catch (Exception e) {
            Log.d("fileErr", "fileErr");
        }
        return kaoshi;
    }

    /* 保存驾证信息 */
    public void saveJszInfo(String licenseNumber) {
        this.createAppDirs();
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {

            File studyFile = new File(sdPath + "/lorlario/jszinfo.txt");

            try {
                FileOutputStream fileWriter = new FileOutputStream(studyFile);

                fileWriter.write(licenseNumber.getBytes());
                fileWriter.close();
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
    }

    /**
     * Unlike the other readers, this one does not create a missing file. Opening it throws
     * FileNotFoundException, which is logged, and "" is returned.
     */
    public static String readJszInfo() {
        String info = "";
        String sdPath = AppDataManager.getSdCardPath();
        if (sdPath.equals("不适用")) {

        } else {
            File twoFile = new File(sdPath + "/lorlario/jszinfo.txt");

            try {
                InputStream instream = new BufferedInputStream(new FileInputStream(twoFile));
                int size = instream.available();
                byte[] buffer = new byte[size];
                instream.read(buffer);
                info = new String(buffer);
            } catch (Exception e) {
                Log.d("fileErr", "fileErr");
            }
        }
        return info;
    }

    /**
     * 将Bitmap以JPEG格式保存至指定路径
     *
     * @param bitmap  源文件Bitmap
     * @param path    要保存的路径
     * @param recycle true 保存后回收Bitmap， false 保留Bitmap
     * @return true 保存成功，false 保存失败
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (bitmap == null) {
            return false;
        }
        boolean result;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Quality 80 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            result = true;
        } catch (FileNotFoundException e) {
            result = false;
            e.printStackTrace();
        } finally {
            // Flushes and closes the stream whether or not opening it succeeded. Close errors are
            // only printed.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                // Runs in finally, so when recycle is true the bitmap is recycled even if the path
                // could not be opened. Callers must not use it afterwards.
                if (recycle && bitmap != null) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //文件拷贝
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (!oldfile.exists()) { //文件不存在时
                return false;
            } else {
                File newfile = new File(newPath);
                if (newfile.exists()) { //文件存在时
                    newfile.delete(); // 删除旧文件
                }
                newfile.createNewFile();
                InputStream inStream = new FileInputStream(oldfile); //读入原文件
                FileOutputStream fs = new FileOutputStream(newfile);
                byte[] buffer = new byte[1024];
                // read returns -1 at end of file. Writing only byteread bytes keeps the last
                // partial chunk exact; for example, a 2500-byte file is copied as 1024, 1024 and
                // 452 bytes.
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //清除临时目录
    public static void clearTempDir() {
        AppDataManager appDataManager = getInstance();
        // getSdCardPath is static and is called here through the instance.
        String lorlarioTempPath = appDataManager.getSdCardPath() + "/lorlario/temp";
        deleteRecursive(lorlarioTempPath);
    }

    //清除指定目录下子文件
    public static void deleteRecursive(String folderPath) {
        File file = new File(folderPath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursive(files[i].getAbsolutePath());
                }
                // Subfolders were emptied by the recursive call above, so deleting them here can
                // succeed.
                files[i].delete();
            }
        } else {
            file.delete();
        }
    }
}

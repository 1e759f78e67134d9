package com.obrilor.video.config;

import android.content.Context;

import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's directories: the work directories on the first storage volume, the media directory
 * on the volume that the user chose.
 */
public class FSDirMgmt {

    public enum WorkDir {
        ROOT(""), CACHE_IMG("cache/image"), GAME_APK("apk"), UPDATE("update"),
        AD_IMG("ad/image"), AD_OTHER("ad/other"), AD_VIDEO("ad/video");

        private final String sub;

        WorkDir(String sub) {
            this.sub = sub;
        }
    }

    public enum MediaDir {
        MEDIA("media");

        private final String sub;

        MediaDir(String sub) {
            this.sub = sub;
        }
    }

    private static final String ROOT_NAME = "obrilor";

    private static final FSDirMgmt mInstance = new FSDirMgmt();

    private List<FSDevice.FileSystem.Volume> mVolumes = new ArrayList<FSDevice.FileSystem.Volume>();

    public static FSDirMgmt getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mVolumes = getValidVolumes(context);
        if (mVolumes.isEmpty()) {
            mVolumes.add(new FSDevice.FileSystem.Volume("phone", context.getFilesDir().getAbsolutePath()));
        }
        for (WorkDir dir : WorkDir.values()) {
            FSDir.createDirs(getPath(dir));
        }
        FSDir.createDirs(getPath(MediaDir.MEDIA));
    }

    public String getPath(WorkDir dir) {
        String root = mVolumes.get(0).getPath() + "/" + ROOT_NAME;
        return dir.sub.length() == 0 ? root : root + "/" + dir.sub;
    }

    public String getPath(MediaDir dir) {
        return getMediaDirVolume() + "/" + ROOT_NAME + "/" + dir.sub;
    }

    /**
     * The mounted storage volumes that this app can write to, the built-in one first.
     */
    public List<FSDevice.FileSystem.Volume> getValidVolumes(Context context) {
        List<FSDevice.FileSystem.Volume> volumes = new ArrayList<FSDevice.FileSystem.Volume>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // a volume that is not mounted comes as null
            if (dir != null && FSDir.createDirs(dir.getAbsolutePath()) && dir.canWrite()) {
                String name = volumes.isEmpty() ? "phone" : "sdcard" + volumes.size();
                volumes.add(new FSDevice.FileSystem.Volume(name, dir.getAbsolutePath()));
            }
        }
        return volumes;
    }

    /**
     * The path of the volume that holds the media directory.
     */
    public String getMediaDirVolume() {
        String path = FSPreference.getInstance().getString(FSPreference.PrefID.PREF_MEDIA_DIR_VOLUME);
        return path.length() == 0 ? mVolumes.get(0).getPath() : path;
    }

    /**
     * Moves the media directory to the given volume; false if it cannot be written there.
     */
    public boolean saveMediaDir(String volumePath) {
        File media = new File(volumePath + "/" + ROOT_NAME + "/" + MediaDir.MEDIA.sub);
        if (!FSDir.createDirs(media.getAbsolutePath()) || !media.canWrite()) {
            return false;
        }
        FSPreference.getInstance().putString(FSPreference.PrefID.PREF_MEDIA_DIR_VOLUME, volumePath);
        return true;
    }
}

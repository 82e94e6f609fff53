/*
 * Shows the picture and recording files that UFOSDK lists in a grid, newest first, and lets the
 * user open, share or delete them. Each onResume starts a FileTask that collects the paths off the
 * UI thread and hands its lists to the activity and to ListAdapter. ListAdapter wraps each path in
 * a GalleryInfo and draws it through ViewHolder. A long press toggles a select mode in which taps
 * mark items and the trash, cancel and export bars act on the marked set. Outside that mode a tap
 * opens a picture in ImagePagerActivity or offers a video to another app; a picture's page is
 * found by its index in jpgList, which is the pager's list.
 */
package com.evvirio.gd145.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alranix.ufo.sdk.UFOSDK;

import com.evvirio.TachApplication;
import com.evvirio.gd145.R;
import com.evvirio.gd145.utils.Log;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryActivity extends Activity implements View.OnClickListener {

    public final static String TAG = "GalleryActivity";

    private GridView gridView;
    private ListAdapter listAdapter;
    /**
     * All paths, pictures and videos together, newest first; the adapter's items are built from
     * this list on each scan.
     */
    private List<String> arrayList;
    /**
     * Picture paths only, newest first; passed whole to ImagePagerActivity, so a picture's index
     * here is its page number there.
     */
    private ArrayList<String> jpgList;
    /**
     * Recording paths, newest first; handed to the application in onPause and pruned when videos
     * are deleted.
     */
    private List<String> videoList;
    private TachApplication tachApp;
    private TextView nothingTv;
    /**
     * True while select mode is on; flipped only by longClickVisible.
     */
    private boolean isLongClick = false;
    private LinearLayout backLayout;
    private LinearLayout trashLayout;
    private LinearLayout cancelLayout;
    private LinearLayout exportLayout;
    private LinearLayout searchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Glide's memory budget is set to its normal size for this screen.
        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL);

        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);

        arrayList = new ArrayList<>();
        jpgList = new ArrayList<>();
        videoList = new ArrayList<>();

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Thumbnail loads resume before the rescan refills the grid.
        Glide.with(this).resumeRequests();
        // A new task each time, as an AsyncTask instance may run only once; the rescan picks up
        // files added or removed while the screen was away.
        new FileTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending thumbnail loads are held while the screen is not shown.
        Glide.with(this).pauseRequests();
        // Passes the current video list to the application each time the screen is left.
        tachApp.setVideoPath(videoList);
    }

    private void initView() {

        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        trashLayout = (LinearLayout) findViewById(R.id.trash_layout);
        trashLayout.setOnClickListener(this);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
        cancelLayout.setOnClickListener(this);
        exportLayout = (LinearLayout) findViewById(R.id.export_layout);
        exportLayout.setOnClickListener(this);
        nothingTv = (TextView) findViewById(R.id.nothing_tv);

        searchLayout = (LinearLayout) findViewById(R.id.search_layout);

        gridView = (GridView) findViewById(R.id.gridview);
        listAdapter = new ListAdapter(this);
        gridView.setAdapter(listAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // In select mode a tap flips the item's mark and moves the adapter's count up or
                // down by the new state. Only this cell's mark icon is redrawn, not the whole
                // grid.
                if (isLongClick) {
                    GalleryInfo galleryInfo = listAdapter.getItem(position);
                    galleryInfo.setSelect();
                    listAdapter.setSelectCount(listAdapter.getItem(position).isSelect());
                    ImageView img = (ImageView) view.findViewById(R.id.selet_img);
                    img.setImageResource(galleryInfo.isSelect() ? R.drawable.gallery_select_true : R.drawable.gallery_select_false);
                } else {
                    // Outside select mode a path containing ".jpg" opens the pager at its index
                    // within jpgList; anything else is offered to other apps as a video.
                    if(listAdapter.getItem(position).getPath().contains(".jpg")){
                        Log.d(TAG, "position:" + listAdapter.getItem(position).getPath() + " indexOf" +jpgList.indexOf(listAdapter.getItem(position).getPath()));
                        imageBrowser(jpgList.indexOf(listAdapter.getItem(position).getPath()), jpgList);
                    }else {
                        //使用第三方应用打开视频
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        File file = new File(listAdapter.getItem(position).getPath());
                        // Before Android N a plain file URI is used. From N on the file goes
                        // through FileProvider with the package name as authority, and the
                        // read-grant flag lets the chosen app open it.
                        Uri binaryUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) : FileProvider.getUriForFile(GalleryActivity.this.getApplicationContext(), GalleryActivity.this.getPackageName(), file);
                        intent.setDataAndType(binaryUri, "video/*");
                        startActivity(Intent.createChooser(intent, null));
                    }

                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                Log.d(TAG,"onItemLongClick:");
                longClickVisible();
                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                return true;
            }
        });
    }

    /**
     * Opens the pager on the given picture paths with the page at zero-based position selected.
     */
    protected void imageBrowser(int position, ArrayList<String> urls) {
        Log.d(TAG,"position:" +position);
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        startActivity(intent);
    }

    /**
     * Each call flips select mode and shows or hides the three action bars to match. It clears
     * every mark and the count, so entering or leaving always starts with nothing selected, and
     * the full redraw shows or hides each cell's mark icon.
     */
    public void longClickVisible() {
        isLongClick = !isLongClick;
        trashLayout.setVisibility(isLongClick ? View.VISIBLE : View.INVISIBLE);
        cancelLayout.setVisibility(isLongClick ? View.VISIBLE : View.INVISIBLE);
        exportLayout.setVisibility(isLongClick ? View.VISIBLE : View.INVISIBLE);
        listAdapter.setSelectAll(false);
        listAdapter.setLongClick(isLongClick);
        listAdapter.setSelectCount(0);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * onPreExecute shows the searching view, doInBackground builds and sorts the lists off the UI
     * thread, and onPostExecute publishes them to the activity and the adapter.
     */
    class FileTask extends AsyncTask<Void, Integer, Integer> {
        // The scan fills lists of its own, which replace the screen's in onPostExecute, so the UI
        // thread and the application never see them half built.
        private List<String> arrayList = new ArrayList<>();
        private ArrayList<String> jpgList = new ArrayList<>();
        private List<String> videoList = new ArrayList<>();

        @Override
        protected Integer doInBackground(Void... params) {

            Log.d(TAG,"doInBackground");
            arrayList.clear();
            jpgList.clear();
            videoList.clear();

            UFOSDK ufoSDK = UFOSDK.shareInstance();

            List<File> list = ufoSDK.getPictureFiles();

            // A null result from the SDK counts as no files; the same holds for recordings below.
            if (null != list)
                for (File file : list) {
                    jpgList.add(file.getAbsolutePath());
                }

            List<File> recordFile = ufoSDK.getRecordFiles();
            if (recordFile != null) {
                for(File file:recordFile){
                    videoList.add(file.getAbsolutePath());
                }
            }

            // The combined list is pictures followed by videos, then resorted below so the two
            // kinds interleave by time.
            for(int i=0;i<jpgList.size();i++){
                arrayList.add(jpgList.get(i));
            }

            for (int i = 0; i < videoList.size(); i++)
                arrayList.add(videoList.get(i));

            Log.e(TAG, "clear:" + arrayList.size());

            // Each comparator puts the larger modification time first, so lists run newest to
            // oldest. For example, files changed at 200 and 100 give compare(200, 100) > 0,
            // placing the 100 one after. A path whose file is gone reads as time 0 and sorts last.
            Collections.sort(jpgList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return Long.compare(lastModified(o2), lastModified(o1));
                }

            });

            Collections.sort(videoList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return Long.compare(lastModified(o2), lastModified(o1));
                }
            });

            Collections.sort(arrayList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return Long.compare(lastModified(o2), lastModified(o1));
                }
            });

            // This count decides in onPostExecute whether the empty text is shown.
            return arrayList.size();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // From here on, click handling, deletion and onPause work on the new lists.
            GalleryActivity.this.arrayList = arrayList;
            GalleryActivity.this.jpgList = jpgList;
            GalleryActivity.this.videoList = videoList;
            // With zero items only the empty-state text is shown, over an emptied grid.
            if (integer > 0) {
                Log.e(TAG, "listAdapter");
                // setPathList rebuilds every GalleryInfo, so marks from before the rescan are
                // dropped.
                listAdapter.setPathList(arrayList);
                listAdapter.notifyDataSetChanged();
                nothingTv.setVisibility(View.INVISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
            } else {
                Log.e(TAG, "nothingTv setVisibility");
                listAdapter.setPathList(arrayList);
                listAdapter.notifyDataSetChanged();
                nothingTv.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While scanning, the empty text is hidden and the searching view shown; onPostExecute
            // hides the searching view again in both outcomes.
            nothingTv.setVisibility(View.INVISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Holds a grid cell's child views and fills them from one GalleryInfo.
     */
    private static class ViewHolder {
        RelativeLayout bottomLayout;
        TextView timeTv;
        ImageView photoView;
        ImageView selectImg;

        private SimpleDateFormat sdf;

        public ViewHolder(View root){
            bottomLayout = (RelativeLayout) root.findViewById(R.id.bottom_layout);
            timeTv = (TextView) root.findViewById(R.id.time_tv);
            photoView = (ImageView) root.findViewById(R.id.title_img);
            selectImg = (ImageView) root.findViewById(R.id.selet_img);
            sdf = new SimpleDateFormat("mm:ss");
        }

        /**
         * Returns the holder kept in the view's tag if there is one, otherwise looks up the child
         * views anew.
         */
        public static ViewHolder getFromView(View root){
            Object tag = root.getTag();
            if(tag instanceof ViewHolder){
                return (ViewHolder) tag;
            }
            else{
                return new ViewHolder(root);
            }
        }

        public void render(Context context, GalleryInfo galleryInfo, boolean isLongClick){

            // The thumbnail comes from imgPath, which for a video is the .jpg beside it; the
            // placeholder shows until the load finishes.
            Glide.with(context).load(Uri.fromFile(new File(galleryInfo.getImgPath()))).placeholder(R.drawable.gallery_load_wait).into(photoView);
            // Pictures hide the bottom bar; .avi and .mp4 files show it with a fixed label.
            if (galleryInfo.getPath().endsWith("jpg")) {
                bottomLayout.setVisibility(View.INVISIBLE);
            }else if(galleryInfo.getPath().endsWith("avi") || galleryInfo.getPath().endsWith("mp4")){
                timeTv.setText("video");
                bottomLayout.setVisibility(View.VISIBLE);
            }

            // The mark icon follows the item's state but is visible only in select mode.
            selectImg.setImageResource(galleryInfo.isSelect() ? R.drawable.gallery_select_true : R.drawable.gallery_select_false);
            selectImg.setVisibility(isLongClick ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Backs the grid with GalleryInfo objects built from paths. The number of marked items is a
     * counter that callers update, not a count taken from the list.
     */
    class ListAdapter extends BaseAdapter {

        private List<GalleryInfo> arrayList = new ArrayList<>();
        private Context context;
        private boolean mIsLongClick;
        private int selectCount = 0;

        public ListAdapter(Context context) {
            this.context = context;
        }

        public void setLongClick(boolean longClick) {
            this.mIsLongClick = longClick;
        }

        public void setArrayList(List<GalleryInfo> list){
            arrayList = list;
        }

        /**
         * Sets every item's mark to the same value; selectCount is left alone and callers reset it
         * separately.
         */
        public void setSelectAll(boolean isSelect) {
            for (int i = 0; i < arrayList.size(); i++) {
                arrayList.get(i).setSelect(isSelect);
            }
        }

        /**
         * Clears the current items and wraps each path in a new unmarked GalleryInfo, keeping the
         * given order.
         */
        public void setPathList(List<String> pathList){
            arrayList.clear();
            for (int i = 0; i < pathList.size(); i++){
                GalleryInfo galleryInfo = new GalleryInfo();
                galleryInfo.setPath(pathList.get(i));
                arrayList.add(galleryInfo);
            }
        }

        public int getSelectCount() {
            return selectCount;
        }

        public void setSelectCount(int selectCount) {
            this.selectCount = selectCount;
        }

        /**
         * Adds one for true, subtracts one for false. The tap handler passes the item's state
         * after toggling, so a first mark takes the count from 0 to 1 and unmarking it takes it
         * back to 0.
         */
        public void setSelectCount(boolean isAdd) {
            selectCount = isAdd ? selectCount + 1 : selectCount - 1;
        }

        public List<GalleryInfo> getArrayList() {
            return arrayList;
        }

        /**
         * Removes by position, shifting later items down by one.
         */
        public void remove(int id) {
            arrayList.remove(id);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public GalleryInfo getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled cell is reused; only a missing one is inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gallery_list_item, parent, false);
            }
            ViewHolder holder = ViewHolder.getFromView(convertView);
            holder.render(context, getItem(position), mIsLongClick);

            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout://返回
                onBackPressed();
                break;

            case R.id.cancel_layout://取消
                longClickVisible();
                break;
            case R.id.export_layout://导出
                // Export and delete act only when the counter shows at least one mark.
                if (listAdapter.getSelectCount() > 0) {
                    // Each marked file that still exists goes through its own share chooser, so
                    // several marks open several choosers.
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        if (listAdapter.getItem(i).isSelect()) {
                            File file = new File(listAdapter.getItem(i).getPath());
                            if (file.exists()) {
                                shareMsg("share","", file.getPath());
                            }
                        }
                    }
                    // Leaves select mode and clears the marks after sharing.
                    longClickVisible();
                    if (listAdapter.getCount() < 1) nothingTv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.trash_layout://删除
                if (listAdapter.getSelectCount() > 0) {
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        if (listAdapter.getItem(i).isSelect()) {

                            GalleryInfo galleryInfo = listAdapter.getItem(i);

                            String path = galleryInfo.getPath();

                            File file = new File(path);
                            // A marked path whose file no longer exists is skipped and stays in
                            // the grid.
                            if (file.exists()) {
                                // After deletion, a media scan broadcast for the path lets the
                                // media store see the change.
                                file.delete();
                                mediaScanner(file);

                                // A video also loses its thumbnail at the derived .jpg path.
                                if(path.contains(".avi") || path.contains(".mp4")){
                                    File thumbnail = new File(galleryInfo.getImgPath());
                                    if(thumbnail.exists()){
                                        thumbnail.delete();
                                    }
                                }

                                // Removal by value drops the path from whichever list holds it and
                                // does nothing to the other.
                                jpgList.remove(path);
                                videoList.remove(path);
                                listAdapter.remove(i);
                                // Stepping back after a removal makes the loop check the item that
                                // shifted into this slot. For example, with marks at 2 and 3,
                                // removing 2 moves the old 3 to 2, and i goes 2, 1, 2 to reach it.
                                i--;
                            }
                        }
                    }
                    // One redraw after all removals, then select mode is left and the marks
                    // cleared.
                    listAdapter.notifyDataSetChanged();
                    longClickVisible();
                    if (listAdapter.getCount() < 1) nothingTv.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI so the media store rescans
     * that path.
     */
    private void mediaScanner(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Reads a video's duration in milliseconds from its metadata through an open file descriptor.
     * Any failure prints its stack trace and gives 0: a missing file, an unreadable source, or
     * absent metadata making parseLong throw. The stream and retriever are closed in finally
     * whatever happens.
     */
    public static long getFileDuration(String videoPath) {
        long target = 0;
        FileInputStream inputStream = null;
        String duration = "0";
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            inputStream = new FileInputStream(videoPath);
            retriever.setDataSource(inputStream.getFD());
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            target = Long.parseLong(duration);
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (retriever != null) retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return target;
    }

    /**
     * Modification time in milliseconds, or 0 when the file does not exist or cannot be read.
     */
    public long lastModified(String objectPath) {
        File file = new File(objectPath);
        return file.lastModified();
    }

    public void shareMsg(String activityTitle, String msgTitle, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (filePath == null || filePath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File file = new File(filePath);
            Log.i("testaaa", "low:" + filePath.toLowerCase());
            // Takes the part after the last dot, e.g. "/x.y/clip.avi" gives "avi".
            String suffix = filePath.toLowerCase().substring(filePath.lastIndexOf('.') + 1);
            Log.i("testaaa", "suffix:" + suffix);

            if (file.exists() && file.isFile()) {
                if (isPic(suffix)) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }
                // The same URI choice as for viewing a video: a file URI before N, FileProvider
                // from N on.
                Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) : FileProvider.getUriForFile(this, getPackageName(), file);
                Log.i("Uri", "uri : " + uri);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }
        startActivity(Intent.createChooser(intent, activityTitle));
    }

    /**
     * Only jpg, jpeg and png count as pictures; the suffix arrives already lowercased.
     */
    private boolean isPic(String suffix) {
        if (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png")) {
            return true;
        }
        return false;
    }


}

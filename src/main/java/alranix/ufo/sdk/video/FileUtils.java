/*
 * Builds paths of the form <external storage root>/<name><subdir> and lists, writes and deletes
 * files under them. Bitmaps are written by ImageSaver on a new thread per call, so callers return
 * before the JPEG reaches disk and never see its errors, which are only printed. saveBeautyImage
 * and resizeImageFile decode a file, transform it and pass the result to those savers.
 */
package alranix.ufo.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

public final class FileUtils {
	
	/**
	 * Read once at class load; the subdir constants start with a slash because they follow
	 * resolvePath(name) directly.
	 */
	public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String imageDir = "/image";
	public static String videoDir = "/video";
	public static String thumbnailDir = "/thumbnails";
	public static String downloadDir = "/download";

	/**
	 * Writes one bitmap as a JPEG at quality 100, scaling first on the worker thread only when its
	 * size differs from the target.
	 */
	private static class ImageSaver implements Runnable {

		private File file;
		private Bitmap bitmap;
		private int targetWidth;
		private int targetHeight;
		boolean needsScale;

		public ImageSaver(File file, Bitmap bitmap) {
			this.file = file;
			this.bitmap = bitmap;
			this.needsScale = false;
		}

		public ImageSaver(File file, Bitmap bitmap, int w, int h) {
			this.file = file;
			this.bitmap = bitmap;
			this.targetHeight = h;
			this.targetWidth = w;
			this.needsScale = bitmap.getWidth() != this.targetWidth || bitmap.getHeight() != this.targetHeight;
		}

		public void run() {
			// Opening the stream first creates or truncates the file even if scaling or
			// compression then fails.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				if (needsScale) {
					this.bitmap = Bitmap.createScaledBitmap(this.bitmap,
							targetWidth, targetHeight, false);
				}
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	private static String formatTime(long millis, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
		// default locale and time zone apply.
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	public static String newTimestampedPath(String dirName,String prefix, String suffix) {
		// With "ufo", "/image" and ".jpg" this yields <root>/ufo/image/<yyyyMMddHHmmss>.jpg,
		// creating the folder as needed; calls within one second return the same path.
		File dir = new File(resolvePath(dirName) + prefix);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator
				+ timestampName(suffix);
	}

	/**
	 * 列出设备存储的图片列表
	 **/
	public static List<File> listImages(String dirName) {
		// Null, not an empty list, when the folder is missing or empty.
		File dir = new File(resolvePath(dirName) + imageDir);
		return listFiles(dir);
	}

	/** 磨皮 亮度处理 */
	public static void saveBeautyImage(Context context,String path,float value,float blur) {

		/** 读出要处理的 bitmap **/
		Bitmap inputImage = BitmapFactory.decodeFile(path);
		if (inputImage == null) {
			return;
		}

		/** 设置美化后的数据 **/
		GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
		// The group runs filters in the order added: brightness, the given bilateral blur, a fixed
		// 0.8 Gaussian blur, then 0.8 saturation.
		GPUImageFilter brightnessFilter = new GPUImageBrightnessFilter(value);
		GPUImageFilter bilateralBlurFilter = new GPUImageBilateralBlurFilter(blur);

		GPUImageFilter gaussianBlurFilter = new GPUImageGaussianBlurFilter(0.8f);
		GPUImageFilter saturationFilter = new GPUImageSaturationFilter(0.8f);

		filterGroup.addFilter(brightnessFilter);
		filterGroup.addFilter(bilateralBlurFilter);
		filterGroup.addFilter(gaussianBlurFilter);
		filterGroup.addFilter(saturationFilter);

		/** 处理图片 **/
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(filterGroup);
		// Filtering is synchronous; only the save that follows runs on another thread.
		Bitmap outImageBitmap = gpuImage.getBitmapWithFilterApplied(inputImage);

		File inImageFile = new File(path);
		// Only the file name's last dot: "a.b/c.jpg" becomes "a.b/c_.jpg".
		saveBitmapAsync(inImageFile.getPath().replaceFirst("\\.(?=[^./]*$)", "_."), outImageBitmap);
		Log.e("saveBeautyImage: ", inImageFile.getParentFile().getPath() + "   " + inImageFile.getName());
	}

	/**
	 * 调整图片大小
	 */
	public static void resizeImageFile(String path, int w, int h) {
		// Overwrites the same file; nothing is written when decoding fails or the size already
		// matches.
		Bitmap b = BitmapFactory.decodeFile(path);
		if (b != null) {
			if (b.getWidth() == w && b.getHeight() == h) {
				return;
			}
			saveScaledBitmapAsync(path, b, w, h);
		}

	}

	/**
	 * 异步保存图片
	 */
	public static void saveBitmapAsync(String filePath, Bitmap bitmap) {
		// Starts a thread per call with no handle to wait on or to learn the outcome.
		if (TextUtils.isEmpty(filePath) || bitmap == null) {
			return;
		}
		File file = new File(filePath);
		ImageSaver saver = new ImageSaver(file, bitmap);
		Thread t = new Thread(saver);
		t.start();
	}

	/**
	 * 异步保存图片
	 */
	public static void saveScaledBitmapAsync(String filePath, Bitmap bitmap,
			int w, int h) {
		if (TextUtils.isEmpty(filePath) || bitmap == null) {
			return;
		}
		File file = new File(filePath);
		ImageSaver saver = new ImageSaver(file, bitmap, w, h);
		Thread t = new Thread(saver);
		t.start();
	}

	/**
	 * 保存数据到指定文件
	 */
	public static void saveBytes(String filePath, byte[] data) {
		if (TextUtils.isEmpty(filePath) || data == null) {
			return;
		}
		try {
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(data, 0, data.length);
				fos.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 递归删除文件
	 */
	public static boolean deleteRecursively(File file) {
		// 如果是文件夹则删除内部文件
		if (file.isDirectory()) {
			// A null listing, returned on an I/O error, counts as empty; only the top entry's
			// delete result is returned, so a child that stays makes its folder's delete fail and
			// yields false.
			File[] files = file.listFiles();
			for (File child : files != null ? files : new File[0]) {
				deleteRecursively(child);
			}
		}
		return file.delete();
	}

	/**
	 * 在指定目录下创建文件路径
	 */
	public static String newFilePath(String dirName,String prefix, String suffix) {
		File dir = new File(resolvePath(dirName) + prefix);
		dir.mkdirs();
		// Same layout as newTimestampedPath, but suffix is the whole file name.
		return dir.getAbsolutePath() + File.separator + suffix;
	}

	/** 列出文件夹内文件 **/
	private static List<File> listFiles(File dir) {
		if (dir == null || !dir.exists()) {
			return null;
		}
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			// Arrays.asList returns a fixed-size list backed by the array.
			return Arrays.asList(files);
		}
		return null;
	}

	/**
	 * 列出设备存储的视频列表
	 */
	public static List<File> listVideos(String name) {
		File dir = new File(resolvePath(name) + videoDir);
		List<File> list = listFiles(dir);
		List<File> videos = new ArrayList<File>();
		if (list != null) {
			for (File f : list) {
				String fileName = f.getName();
				// contains accepts the extension anywhere in the name, case-sensitively; a missing
				// or empty folder gives null, a folder without matches an empty list.
				if (fileName.contains(".avi") || fileName.contains(".mp4")) {
					videos.add(f);
				}
			}
		} else {
			videos = null;
		}

		return videos;
	}

	public static String resolvePath(String name) {
		return rootDir + File.separator + name;
	}

	public static String timestampName(String suffix) {
		String time = formatTime(System.currentTimeMillis(),
				"yyyyMMddHHmmss");
		return time + suffix;
	}
}

/*
 * Wraps Fresco for the app's image views through a lazily created singleton. Each display variant
 * turns a URL or file into an ImageRequest through toUri and buildRequest, then hands it to
 * setController, which binds a new controller to the view. Some variants attach a listener that
 * resizes the view once the final image is set. Saving takes its own path: a confirmation dialog,
 * an encoded-image fetch, a file copy into Pictures, a media store entry and a toast posted to the
 * main thread. configFresco is expected to run first; the cache and save paths check for it and
 * give up otherwise.
 */
package com.lannovik.dida.droid.thirdplatform.fresco;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.soloader.SoLoader;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.util.DidaDialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's single entry to image loading. Everything goes through Fresco: configFresco sets up
 * the pipeline once at process start, the display methods bind a URL or a local file to a
 * SimpleDraweeView, and saveImage copies a shown picture into the phone's gallery.
 */
public class ImageLoader {

	/** Portraits are decoded at most this big; they are only ever shown as small avatars. */
	private static final int PORTRAIT_MAX_SIZE = 300;

	/** Folder under the public Pictures directory that saved pictures go to. */
	private static final String SAVE_FOLDER = "dida";

	/**
	 * The save subscriber runs on whichever thread delivers the result, so toasts are posted
	 * through this main-looper handler.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static ImageLoader getInstance() {
		return Singleton.INSTANCE;
	}

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialisation
	 * guarantees a single instance across threads.
	 */
	private static final class Singleton {
		private static final ImageLoader INSTANCE = new ImageLoader();
	}

	private ImageLoader() {
	}

	/**
	 * Called once after a picture has been decoded and set on its view. Callers wire their
	 * click/long-press handlers here so a half-loaded view does not react.
	 */
	public interface LoadCallbackListener {
		void onFinish();
	}

	/**
	 * Initialises Fresco for the whole process. The pipeline keeps its encoded bytes in Java heap
	 * buffers (BUFFER_MEMORY) instead of native memory chunks, so decoding also works where the
	 * pipeline's native library cannot be loaded. If the native loader cannot set itself up (no
	 * native library directory), it falls back to the system loader. Repeated calls are ignored.
	 */
	public synchronized void configFresco(Context context) {
		if (Fresco.hasBeenInitialized()) {
			return;
		}
		// Using the application context keeps Fresco from holding an Activity for the life of the
		// process.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		try {
			SoLoader.init(appContext, 0);
		} catch (Throwable e) {
			SoLoader.setInTestMode();
		}
		// With downsampling on, the ResizeOptions set by the display methods reduce decode size
		// for formats other than JPEG as well.
		ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(appContext)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setDownsampleEnabled(true);
		Fresco.initialize(appContext, builder.build());
	}

	/** Shows a network picture at its natural size. */
	public void display(SimpleDraweeView view, String url) {
		if (view == null) {
			return;
		}
		ImageRequest request = buildRequest(toUri(url), null, true);
		setController(view, request, null, null);
	}

	/** Shows the small thumbnail first and replaces it with the full picture once that arrives. */
	public void display(SimpleDraweeView view, String thumbnailUrl, String url) {
		display(view, thumbnailUrl, url, 0);
	}

	/**
	 * Shows the thumbnail first, then the full picture decoded at most maxWidth wide. A missing
	 * full URL leaves only the thumbnail.
	 */
	public void display(SimpleDraweeView view, String thumbnailUrl, String url, int maxWidth) {
		if (view == null) {
			return;
		}
		// The same bounds apply to the thumbnail and to the full request; a maxWidth of 0 or less
		// means neither is resized.
		ResizeOptions resize = maxWidth > 0 ? new ResizeOptions(maxWidth, maxWidth) : null;
		ImageRequest lowRes = TextUtils.isEmpty(thumbnailUrl) ? null : buildRequest(toUri(thumbnailUrl), resize, true);
		// Without a full URL the thumbnail becomes the main request; if both URLs are empty the
		// request is null.
		if (TextUtils.isEmpty(url)) {
			setController(view, lowRes, null, null);
			return;
		}
		ImageRequest request = buildRequest(toUri(url), resize, true);
		setController(view, request, lowRes, null);
	}

	/**
	 * Shows a picture decoded at most maxWidth wide and sizes the view to it: the view becomes
	 * maxWidth wide and as tall as the picture's aspect ratio asks.
	 */
	public void display(SimpleDraweeView view, String url, int maxWidth) {
		display(view, url, maxWidth, null);
	}

	/** As {@link #display(SimpleDraweeView, String, int)}; the listener hears when the picture is set. */
	public void display(final SimpleDraweeView view, String url, final int maxWidth, final LoadCallbackListener listener) {
		if (view == null) {
			return;
		}
		ResizeOptions resize = maxWidth > 0 ? new ResizeOptions(maxWidth, maxWidth) : null;
		ImageRequest request = buildRequest(toUri(url), resize, true);
		// Fresco calls this listener on the UI thread once the final image is set, so it can
		// change layout params directly.
		setController(view, request, null, new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				if (imageInfo != null && maxWidth > 0 && imageInfo.getWidth() > 0) {
					ViewGroup.LayoutParams params = view.getLayoutParams();
					// Height keeps the picture's aspect ratio at maxWidth, and the long cast stops
					// the product overflowing int. For maxWidth 720 and a 1080x1920 picture, the
					// height is 720*1920/1080 = 1280.
					int height = (int) ((long) maxWidth * imageInfo.getHeight() / imageInfo.getWidth());
					// A view with no layout params yet gets plain ViewGroup.LayoutParams.
					if (params != null) {
						params.width = maxWidth;
						params.height = height;
						view.setLayoutParams(params);
					} else {
						view.setLayoutParams(new ViewGroup.LayoutParams(maxWidth, height));
					}
				}
				// The listener is called even when nothing was resized, for example when maxWidth
				// is 0 or imageInfo is null.
				if (listener != null) {
					listener.onFinish();
				}
			}
		});
	}

	/**
	 * Shows a local file. With useCache false the file's earlier decode is dropped from the caches
	 * first, so a file rewritten under the same path (a new cover, a re-cropped poster) shows its
	 * new content.
	 */
	public void display(SimpleDraweeView view, File file, boolean useCache) {
		display(view, file, 0, 0, useCache);
	}

	/** Shows a local file decoded to about width x height (thumbnails in grids). */
	public void display(SimpleDraweeView view, File file, int width, int height, boolean useCache) {
		if (view == null || file == null) {
			return;
		}
		Uri uri = Uri.fromFile(file);
		// Eviction needs a running pipeline; before configFresco it is skipped, and the request
		// only has its disk cache disabled.
		if (!useCache && Fresco.hasBeenInitialized()) {
			Fresco.getImagePipeline().evictFromCache(uri);
		}
		// Both sides must be positive; if either is 0, the file is decoded without resizing.
		ResizeOptions resize = width > 0 && height > 0 ? new ResizeOptions(width, height) : null;
		ImageRequest request = buildRequest(uri, resize, useCache);
		setController(view, request, null, null);
	}

	/**
	 * Shows a portrait (user, club or gym picture). The default portrait stands in while it loads
	 * and when the URL is empty or fails.
	 */
	public void displayPortrait(SimpleDraweeView view, String url) {
		if (view == null) {
			return;
		}
		// Placeholder and failure images are set on the view's hierarchy, so they stay in place
		// for later loads into the same view.
		view.getHierarchy().setPlaceholderImage(R.drawable.default_portrait);
		view.getHierarchy().setFailureImage(view.getResources().getDrawable(R.drawable.default_portrait),
				ScalingUtils.ScaleType.CENTER_CROP);
		ImageRequest request = buildRequest(toUri(url), new ResizeOptions(PORTRAIT_MAX_SIZE, PORTRAIT_MAX_SIZE), true);
		setController(view, request, null, null);
	}

	/**
	 * Shows a picture whose shape is not known in advance (match posters): once it is decoded the
	 * view takes the picture's aspect ratio, so it keeps its width and gets the matching height.
	 */
	public void setControllerListener(final SimpleDraweeView view, String url) {
		if (view == null) {
			return;
		}
		ImageRequest request = buildRequest(toUri(url), null, true);
		setController(view, request, null, new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				if (imageInfo != null && imageInfo.getHeight() > 0) {
					// setAspectRatio makes the view derive its height from its width: an 800x400
					// picture gives 2.0, so a 360 px wide view becomes 180 px tall. A zero height
					// is skipped so the division never runs.
					view.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
				}
			}
		});
	}

	/**
	 * Returns the file Fresco's disk cache holds for a network URL, or null when the picture was
	 * never downloaded (nothing is fetched here).
	 */
	public File getFileFromDiskCache(String url) {
		if (TextUtils.isEmpty(url) || !Fresco.hasBeenInitialized()) {
			return null;
		}
		// The encoded cache key is derived from the source URI, so it matches what a display call
		// for the same URL stored on disk.
		ImageRequest request = ImageRequest.fromUri(url);
		CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
		ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
		BinaryResource resource = null;
		// Fresco keeps separate main and small-image disk caches; the main one is checked first.
		if (factory.getMainFileCache().hasKey(cacheKey)) {
			resource = factory.getMainFileCache().getResource(cacheKey);
		} else if (factory.getSmallImageFileCache().hasKey(cacheKey)) {
			resource = factory.getSmallImageFileCache().getResource(cacheKey);
		}
		// Only file-backed resources have a path to return; any other kind of resource gives null.
		if (resource instanceof FileBinaryResource) {
			return ((FileBinaryResource) resource).getFile();
		}
		return null;
	}

	/**
	 * Asks whether to save the shown picture and, on yes, writes its bytes to Pictures/dida and
	 * adds it to the gallery. The picture comes from the caches when it was already loaded,
	 * otherwise it is downloaded again. The outcome is told with a toast.
	 */
	public void saveImage(final Context context, SimpleDraweeView view, final String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		DidaDialogUtils.ArrayDialogItem ok = new DidaDialogUtils.ArrayDialogItem("确定", null);
		DidaDialogUtils.ArrayDialogItem cancel = new DidaDialogUtils.ArrayDialogItem("取消", null);
		DidaDialogUtils.showMessageBox(context, "提示", "保存图片到手机？", ok, cancel,
				new DidaDialogUtils.OnClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						// The application context is passed on because the fetch finishes later,
						// possibly after the calling screen is gone.
						fetchAndSave(context.getApplicationContext() != null ? context.getApplicationContext() : context, url);
					}
				}, new DidaDialogUtils.OnClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
	}

	private void fetchAndSave(final Context context, final String url) {
		if (!Fresco.hasBeenInitialized()) {
			toast(context, "图片保存失败");
			return;
		}
		// The encoded fetch returns the undecoded bytes, so the saved file keeps the original
		// format and quality; memory and disk caches are checked before the network.
		ImageRequest request = ImageRequest.fromUri(url);
		DataSource<CloseableReference<PooledByteBuffer>> dataSource =
				Fresco.getImagePipeline().fetchEncodedImage(request, null);
		// CallerThreadExecutor runs the callbacks on the thread that delivers the result, so the
		// file write stays off the main thread.
		dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
			@Override
			protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
				// Intermediate results can arrive before the finished one; only the final result
				// is saved, so the file is written once.
				if (!source.isFinished()) {
					return;
				}
				// getResult hands over a reference this subscriber must close, which the finally
				// block does.
				CloseableReference<PooledByteBuffer> ref = source.getResult();
				if (ref == null) {
					toast(context, "图片保存失败");
					return;
				}
				InputStream in = null;
				try {
					in = new PooledByteBufferInputStream(ref.get());
					File saved = writeToGallery(context, in, url);
					// getParent names the folder actually used, which may be one of the fallbacks.
					toast(context, "图片已保存到" + saved.getParent());
				} catch (IOException e) {
					toast(context, "图片保存失败");
				} finally {
					closeQuietly(in);
					CloseableReference.closeSafely(ref);
				}
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> source) {
				toast(context, "图片保存失败");
			}
		}, CallerThreadExecutor.getInstance());
	}

	private File writeToGallery(Context context, InputStream in, String url) throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_FOLDER);
		// If the public folder cannot be created, the app's own external Pictures folder is used;
		// without external storage, a folder under internal files is used.
		if (!dir.exists() && !dir.mkdirs()) {
			File fallback = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			dir = fallback != null ? fallback : new File(context.getFilesDir(), SAVE_FOLDER);
			// The result of mkdirs is not checked here; if the folder is still missing, opening
			// the file throws IOException, and fetchAndSave turns that into the failure toast.
			dir.mkdirs();
		}
		String ext = guessExtension(url);
		// The millisecond timestamp keeps names distinct between saves that are at least a
		// millisecond apart.
		File file = new File(dir, "dida_" + System.currentTimeMillis() + ext);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream; the loop also stops on 0.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			closeQuietly(out);
		}
		// Make the picture visible in the gallery.
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			// The MIME type follows the extension chosen from the URL; anything other than .png or
			// .gif is recorded as JPEG.
			values.put(MediaStore.Images.Media.MIME_TYPE, ".png".equals(ext) ? "image/png"
					: ".gif".equals(ext) ? "image/gif" : "image/jpeg");
			values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			// The file is saved even when the media store refuses the entry.
		}
		// The scan broadcast also asks the media scanner to index the file, which covers the case
		// where the insert above failed.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return file;
	}

	private static String guessExtension(String url) {
		// Only the URL path is checked, so a query string does not hide the extension: a URL
		// ending in a.PNG?x=1 gives .png.
		String path = Uri.parse(url).getPath();
		if (path != null) {
			String lower = path.toLowerCase();
			if (lower.endsWith(".png")) {
				return ".png";
			}
			if (lower.endsWith(".gif")) {
				return ".gif";
			}
		}
		return ".jpg";
	}

	private void toast(final Context context, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The context here is the application context from saveImage, so the toast still
				// shows after the calling screen has closed.
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** A null or empty URL gives a null Uri, which makes the view show its placeholder. */
	private static Uri toUri(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Whitespace-only input passes the empty check and is parsed as an empty string.
		return Uri.parse(url.trim());
	}

	private static ImageRequest buildRequest(Uri uri, ResizeOptions resize, boolean useCache) {
		if (uri == null) {
			return null;
		}
		// Progressive rendering lets progressive JPEGs show coarse passes before the full picture
		// arrives.
		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
				.setProgressiveRenderingEnabled(true);
		if (resize != null) {
			builder.setResizeOptions(resize);
		}
		if (!useCache) {
			builder.disableDiskCache();
		}
		return builder.build();
	}

	private static void setController(SimpleDraweeView view, ImageRequest request, ImageRequest lowRes,
									  ControllerListener<ImageInfo> listener) {
		// Passing the old controller lets Fresco reuse it when a view is rebound, as in list rows;
		// animated pictures start playing as soon as they are set.
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setLowResImageRequest(lowRes)
				.setControllerListener(listener)
				.setAutoPlayAnimations(true)
				.setOldController(view.getController())
				.build();
		view.setController(controller);
	}
}

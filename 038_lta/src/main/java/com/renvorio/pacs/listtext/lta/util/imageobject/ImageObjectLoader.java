package com.renvorio.pacs.listtext.lta.util.imageobject;

import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProvider;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default loader: tries the caller's policies in order per object and falls back to the source's
 * default icon when all fail.
 */
public class ImageObjectLoader implements IImageObjectLoader {
	
	public static ALogger logger = ALogger.getLogger(ImageObjectLoader.class);

	// supported loading policies
	public static ThumbnailLoadingPolicy thumbnailLoadingPolicy = new ThumbnailLoadingPolicy();
	/**
	 * Shared static instances; support checks compare policy ids, so other instances with the same
	 * id count as supported.
	 */
	public static LargeThumbnailLoadingPolicy largeThumbnailLoadingPolicy = new LargeThumbnailLoadingPolicy();
	
	/**
	 * Returns a List of all supported loading policies.
	 * The result depends on the IImageObjectLoader implementation.
	 * The returned loading policies support only the images which reside within the IObjectInfos.
	 * @return the supported loading policies 
	 */
	public List<IImageObjectLoadingPolicy> getSupportedLoadingPolicies(){
		return Arrays.asList(thumbnailLoadingPolicy, largeThumbnailLoadingPolicy);
	}
	
  /**
   * Returns a List of all supported loading policies which support loading of icons.
   * For example: One may need to load icons which are not part of the objects itself.
   * @return the supported loading policies 
   */
  public List<IImageObjectLoadingPolicy> getSupportedIconLoadingPolicies() {
    return Arrays.asList(thumbnailLoadingPolicy, largeThumbnailLoadingPolicy);
  }
	
	/**
	 * 
	 * @param objects A List of image objects
	 * @param policies A priority ordered list of loading policies
	 * @param dim Scale the images to the given dimension or <code>null</code> if images should be returned unscaled.
	 * @return map which contains a list of images for each object. Each object has exactly one image or an empty list
	 * 		 please notice that if one of the parameters is null you will get an empty map.
	 */
	public Map<IObjectInfo, List<Image>> getImagesSync(List<IObjectInfo> objects, List<IImageObjectLoadingPolicy> policies, Dimension dim){
		// Runs the loader body on the calling thread without a listener; the map is complete on
		// return.
		ImageObjectLoaderThread imageObjectLoader = new ImageObjectLoaderThread(objects, policies, dim, null);
		imageObjectLoader.run();

		return imageObjectLoader.getResult();
	}
	
	/**
	 * 
	 * @param objects A List of image objects
	 * @param policies A priority ordered list of loading policies
	 * @param dim Scale the images to the given dimension or <code>null</code> if images should be returned unscaled.
	 * @param l listener
	 * @return the started loader thread as Cancelable
	 */
	public Cancelable getImagesAsync(List<IObjectInfo> objects, List<IImageObjectLoadingPolicy> policies, Dimension dim, IImageObjectLoaderListener l){
		ImageObjectLoaderThread imageObjectLoader = new ImageObjectLoaderThread(objects, policies, dim, l);
		// Returned as Cancelable; cancelling stops between policies and objects, and the listener
		// still receives the partial map.
		imageObjectLoader.start();
		return imageObjectLoader;
	}
	
  /**
   * Checks whether the given policy is one of the supported loading policies (compared by policy id).
   */
  private boolean isPolicySupported(IImageObjectLoadingPolicy policy){
    if(policy != null){
      for(IImageObjectLoadingPolicy p : getSupportedLoadingPolicies()){
        if(p.getPolicyId().equals(policy.getPolicyId())){ return true; }
      }
    }
    return false;
  }

  private static class ThumbnailLoadingPolicy implements IImageObjectLoadingPolicy
	{

		public ThumbnailLoadingPolicy()	{ }


		public String getPolicyId(){ return "THUMBNAIL_POLICY"; }

		@Override
		public List<Image> getImages(IObjectInfo object, Dimension dim) throws ImageObjectLoadingPolicyException {
			try{
				IIconProvider iconProvider = object.getSource().getIconProvider();
				IIconInfo iconInfo = iconProvider.getIcon(object, 0);
				if(iconInfo == null){ return null; }

				Image image = iconInfo.getImage();
				return Arrays.asList(image);
			}
			catch(Exception e){
				throw new ImageObjectLoadingPolicyException(e);
			}
		}
	}

	private static class LargeThumbnailLoadingPolicy implements IImageObjectLoadingPolicy
	{

		public LargeThumbnailLoadingPolicy(){}


		public String getPolicyId(){ return "LARGE_THUMBNAIL_POLICY"; }

		@Override
		public List<Image> getImages(IObjectInfo object, Dimension dim) throws ImageObjectLoadingPolicyException {
			// Sources whose identifier type lacks "WADO" use the ordinary thumbnail policy.
			if(!object.getSource().getIdentifier().getType().contains("WADO")){ 
				return thumbnailLoadingPolicy.getImages(object, dim); 
			}

			try{
				IIconProvider provider = object.getSource().getIconProvider();
				// Null tells the loader to try the next policy.
				if(!provider.isIconAvailable(object)){ return null; }

				IIconInfo iconInfo = provider.getIcon(object, 0);
				return Arrays.asList(iconInfo.getImage());
			}
			catch(Exception e){
				throw new ImageObjectLoadingPolicyException(e);
			}
		}
	}

	private class ImageObjectLoaderThread extends Thread implements Cancelable {

		private boolean running = false;
		private boolean cancelled = false;

		private List<IObjectInfo> objects = null;
		private List<IImageObjectLoadingPolicy> policies = null;
		private IImageObjectLoaderListener iol = null;

		private Dimension dim;

		private Map<IObjectInfo, List<Image>> imageMap = new HashMap<IObjectInfo, List<Image>>();

		public ImageObjectLoaderThread(List<IObjectInfo> objects, List<IImageObjectLoadingPolicy> policies, Dimension dim, IImageObjectLoaderListener iol){
			this.objects = objects;
			this.policies = policies;
			this.iol = iol;
			this.dim = dim;
		}

		@Override
		public boolean isRunning() { return running; }

		@Override
		public void cancel(){ 
			// Cancelling before run starts or after it ends has no effect, since run resets the
			// flag.
			if(isRunning()){
				cancelled = true;
			}
		}

		public Map<IObjectInfo, List<Image>> getResult(){
			return this.imageMap;
		}

		@Override
		public void run() {
			running = true;
			cancelled = false;

			if(iol != null){
				iol.loadingStarted(ImageObjectLoader.this);
			}

			if(objects != null && !objects.isEmpty() && policies != null && !policies.isEmpty()){
				for(IObjectInfo object : objects){
					if(cancelled){ break; }
					for(IImageObjectLoadingPolicy policy : policies){
						if(cancelled){ break; }
						if(isPolicySupported(policy)){
							try{
								List<Image> images = policy.getImages(object, dim);
								if(images != null){
									logger.trace("Object image loaded, policy: "+policy.getPolicyId());
									imageMap.put(object, images);
									// The first policy yielding a non-null list wins; later
									// policies are skipped for this object.
									break;	
								}
								else{ logger.trace(
										"Loading object image with policy "+policy.getPolicyId()+" failed: "+
												"Try next policy"
										); 
								}
							}
							catch(ImageObjectLoadingPolicyException iolpE){
								logger.trace(
										"Loading object image with policy "+policy.getPolicyId()+" failed: "+
												"Try next policy"
										, iolpE);
							}
						}
						else{
							logger.trace("Loading object image with policy "+policy.getPolicyId()+" failed: "+
									"Policy not supported, "+
									"Try next policy");
						}
						// Reached only when no policy has succeeded, because a success breaks out
						// first. With duplicate policies in the list, indexOf finds the first
						// copy, so this fallback never runs.
						if(policies.indexOf(policy) == policies.size()-1){
							logger.error("Loading object image failed");
							Image image = null;
							try{
								IIconProvider iconProvider = object.getSource().getIconProvider();
								IIconInfo iconInfo = iconProvider.getDefaultIcon(object);
								image = iconInfo.getImage();
								if(dim != null){
									image = image.getScaledInstance(dim.width, dim.height, Image.SCALE_FAST);
								}
							}
							catch(Exception e){
								//nop...
							}
							// Every object reaching this point gets an entry, even if the default
							// icon fails: one scaled image or an empty list.
							imageMap.put(object, image != null ? 
									Collections.singletonList(image) : Collections.<Image>emptyList());
						}
					}
				}
			}
			// Also reached on cancel or with null/empty inputs, where the map may be partial or
			// empty.
			logger.debug(imageMap.size()+" Image objects loaded");
			running = false;
			cancelled = false;
			if(iol != null){
				iol.loadingFinished(ImageObjectLoader.this, imageMap);
			}
		}
	}
}

/*
 * Clips a Canvas to a Region rebuilt on every setBounds from the current mode. Mode 0 keeps the
 * plain rectangle. Mode 1 keeps the opaque pixels of a named image scaled to the new size. Mode 2
 * rounds the corners with a radius equal to a fraction of the width. The mode setters only record
 * settings, and the shape changes on the next setBounds. The button owns the Region it applied and
 * disposes the previous one once a new one is in place.
 */
package oms.ods.ui;

import oms.ods.res.Res;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ShapeButton extends Canvas {
	// 默认图像名,没有调用setRegionImage,则不适用
	private String mDefaultImageName;

	// 圆角半径占宽度的比例,没有调用setRegionCircleWidth,则不适用
	private double mCirclePercent;

	// 窗体形状类型, 0 : 无控制,完全矩形 ; 1 : 图像控制 ; 2 : 圆形边控制;
	private int mRegionStyle = 0;

	// 当前由本控件设置的形状
	private Region mRegion;

	
	public ShapeButton(Composite parent, int style) {
		super(parent, style);
	}

	// 使用图像作为形状
	public void setRegionImage( String defaultImageName ) {
		mDefaultImageName = defaultImageName;
		mRegionStyle = 1;
	}

	// 使用圆形边控制形状
	public void setRegionCircleWidth( double percent ) { 
		mCirclePercent = percent;
		mRegionStyle = 2;
	}

	// 取消控制,使用默认的矩形
	public void setNoRegion() {
		mRegionStyle = 0;
	}

	// 根据图像控制形状方法
	private Region getImageRegion( int width, int height ) {
		Image aImg = Res.image(mDefaultImageName);
		// The scaled Image is made only to read its ImageData and is disposed right after.
		Image aScaledImg = new Image( this.getDisplay(), aImg.getImageData().scaledTo( width, height ) );
		Region aRegion = new Region();
		ImageData aImgData = aScaledImg.getImageData();
		aScaledImg.dispose();
		// With per-pixel alpha, only fully opaque pixels (alpha 255) are kept and partly
		// transparent ones are dropped; without it, any pixel set in the transparency mask is
		// kept.
		if ( aImgData.alphaData != null) {
			// One 1x1 rectangle is moved and added for each kept pixel.
			Rectangle pixel = new Rectangle(0, 0, 1, 1);
			for (int y = 0; y < aImgData.height; y++) {
				for (int x = 0; x < aImgData.width; x++) {
					if (aImgData.getAlpha(x, y) == 255) { 
						pixel.x = aImgData.x + x;
						pixel.y = aImgData.y + y;
						aRegion.add(pixel);
					}
				}
			}
		} else {
			ImageData mask = aImgData.getTransparencyMask();
			Rectangle pixel = new Rectangle(0, 0, 1, 1);
			for (int y = 0; y < mask.height; y++) {
				for (int x = 0; x < mask.width; x++) {
					if (mask.getPixel(x, y) != 0) {
						pixel.x = aImgData.x + x;
						pixel.y = aImgData.y + y;
						aRegion.add(pixel);
					}
				}
			}
		}	
	
		return aRegion;
	}

	// 这几个方法都和控制矩形边为圆形有关系
	private int[] circle(int r, int offsetX, int offsetY) {
		// Builds 4r+2 points: the lower half runs left to right into the first 2r+1 points and the
		// upper half fills the rest right to left. Example r=2: i=0 writes points 0 and 9 at
		// (ox-2, oy), and i=2 writes point 2 at (ox, oy+2) and point 7 at (ox, oy-2).
		int[] polygon = new int[8 * r + 4];
		// x^2 + y^2 = r^2
		for (int i = 0; i < 2 * r + 1; i++) {
			int rx = i - r;
			// The cast truncates, so the outline sits on or inside the true circle.
			int ry = (int) Math.sqrt(r * r - rx * rx);
			polygon[2 * i] = offsetX + rx;
			polygon[2 * i + 1] = offsetY + ry;
			polygon[8 * r - 2 * i + 2] = offsetX + rx;
			polygon[8 * r - 2 * i + 3] = offsetY - ry;
		}
		return polygon;
	}

	/**
	 * The four corners go clockwise from the top left as x,y pairs.
	 */
	private int[] rectangle(int x, int y, int width, int height) {
		int[] rect = new int[8];
		rect[0] = x;
		rect[1] = y;
		rect[2] = x + width;
		rect[3] = y;
		rect[4] = x + width;
		rect[5] = y + height;
		rect[6] = x;
		rect[7] = y + height;
		return rect;
	}

	// 根据圆形边控制形状方法,目的和上面的 getImageRegion 方法一样
	private Region getRoundRegion( int width, int height ) {
		// Example: percent 0.1 and width 200 give corner 20. Each corner loses a 20x20 square, and
		// a radius-20 circle centred 20 px in from both edges fills it back round. Height is not
		// used, so the radius depends only on width.
		int corner = (int)( mCirclePercent * width );
		Region region = new Region();
		// create a rectangle without corners
		region.add(0, 0, width, height);
		region.subtract( rectangle( 0, 0, corner, corner ) );
		region.subtract( rectangle( width-corner, 0, corner, corner ) );
		region.subtract( rectangle( width-corner, height-corner, corner, corner ) );
		region.subtract( rectangle( 0, height-corner, corner, corner ) );
		// then add four circles, one for each corner
		region.add( circle( corner, corner, corner ) );
		region.add( circle( corner, width-corner, corner ) );
		region.add( circle( corner, width-corner, height-corner ) );
		region.add( circle( corner, corner, height-corner ) );
		return region; 
	}

	// 根据窗体大小,形状配置来设置形状
	private void AdjustRegion( int width, int height ) {
		// Clears a region applied earlier by this button, restoring the default rectangle.
		if ( 0 == mRegionStyle ) {
			if ( null != mRegion ) {
				setRegion( null );
				mRegion.dispose();
				mRegion = null;
			}
			return;
		}

		// Any other style value leaves aRegion null, and the current shape is kept.
		Region aRegion = null;
		if ( 1 == mRegionStyle ) {
			aRegion = getImageRegion( width, height );
		} else if ( 2 == mRegionStyle ) {
			aRegion = getRoundRegion( width, height );
		}

		if (null == aRegion) 
			return;

		// apply the region
		setRegion(aRegion);
		if ( null != mRegion )
			mRegion.dispose();
		mRegion = aRegion;
	}
	
	// 调整窗体大小重写方法
	@Override
	public void setBounds( int x, int y, int width, int height ) {
		// Resizes first, then rebuilds the shape from the requested width and height.
		super.setBounds( x, y, width, height );
		AdjustRegion( width, height );
	}
}

/*
 * Builds a tree of Category nodes, each wrapping one MapiFolderInfo, from a flat folder array.
 * constructCategory makes each depth-0 folder a root and passes every deeper folder to
 * tryAddCategory. tryAddCategory walks down from the roots, matching path segments, and the new
 * node links itself under the node where the walk ends.
 */
package oms.ods.ui.outlookfolder;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import oms.mapi.folder.MapiFolderInfo;

class Category {

	private MapiFolderInfo folder;
	private Vector<Category> subCategories;
	private Category parent = null;
	
	/**
	 * A non-null parent gets this node added to its sub-category list, so creating a node is
	 * enough to link it into the tree.
	 */
	public Category(MapiFolderInfo folder,Category parent){
		this.folder = folder;
		this.parent = parent;
		if(this.parent!=null){
			parent.addSubCategory(this);
		}
	}

	public Vector<Category> getSubCategories() {
		return subCategories;
	}

	public void setSubCategories(Vector<Category> subCategories) {
		this.subCategories = subCategories;
	}
	
	private void addSubCategory(Category c){
		if(this.subCategories == null){
			this.subCategories = new Vector<Category>();
		}
		if(!this.subCategories.contains(c)){
			this.subCategories.add(c);
		}
	}
	
	public MapiFolderInfo getInfo(){
		return this.folder;
	}

	public Category getParent() {
		return this.parent;
	}
	
	public static Vector<Category> constructCategory(MapiFolderInfo[] folders,int folderType) {
		if(null == folders){
			return null;
		}
		
		Vector<Category> categories = new Vector<Category>();
		// Sorting shallow folders first ensures every parent node exists before its children are
		// matched; the caller's array is reordered in place.
		Arrays.sort(folders, new Comparator<MapiFolderInfo>(){
			@Override
			public int compare(MapiFolderInfo f1, MapiFolderInfo f2) {
				return f1.Depth - f2.Depth;
			}});
		for(MapiFolderInfo f:folders){
			if (f.Depth == 0){
				Category category = new Category(f,null);
				// Type 10 is accepted whatever type is requested; a root left out here cannot
				// receive any descendants, since matching only searches kept nodes.
				if(folderType == f.Type || f.Type == 10){
					categories.add(category);
				}
				continue;
			}
			
			//分割路径
			String[] paths = f.Path.split("/");
			if(paths == null){
				continue;
			}
			
			for(Category category:categories){
				Category.tryAddCategory(category,0,f,paths,folderType);
			}
		}
		return categories;
	}

	private static void tryAddCategory(Category category,int startLevel,MapiFolderInfo f,String[] paths,int folderType){
		// paths[k] must name the ancestor at depth k: for Depth 2 and Path "A/B/C", root A matches
		// paths[0] and its child B matches paths[1]; startLevel then equals Depth, so the folder
		// is attached under B.
		if (category.folder.Name.equals(paths[startLevel])) {			
			startLevel++;
			if(startLevel == f.Depth){	//已到最底层，匹配成功					
				if(folderType == f.Type || f.Type == 10){
					new Category(f,category);
				}
				return;
			}
			if(category.subCategories !=null )
				for (Category sub : category.subCategories) {
					Category.tryAddCategory(sub,startLevel,f,paths,folderType);
				}
		}
	}
}

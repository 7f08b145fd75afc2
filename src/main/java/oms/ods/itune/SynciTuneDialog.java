/*
 * Shows playlists as checkable tree rows with their songs as child rows, and passes the checked
 * songs to the sync manager when the user presses sync. setData must be called before create(),
 * because create() runs initContext, and its for-each over a null list would throw. Checkbox
 * clicks are mirrored between levels: a playlist copies its state to its songs, and a song
 * re-derives its playlist's state. The sync button is enabled only while some playlist row is
 * checked. Pressing sync calls getPlaylistSelected, which empties each checked Playlist object and
 * refills it with its checked songs.
 */
package oms.ods.itune;

import java.util.ArrayList;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class SynciTuneDialog extends Dialog {
	/**
	 * Id for the sync button; its action comes from the listener added in
	 * createButtonsForButtonBar.
	 */
	private static final int SYNC_ID = 1025;
	private static final String TAG = "SynciTuneDialog";
	
	private Tree tree = null;
	private List<Playlist> mPlaylist = null;

	/**
	 * getPlaylistSelected clears and refills this same list on each call, so a list returned
	 * earlier changes too.
	 */
	private  List<Playlist> mplaylistsSelected = new ArrayList<Playlist>();
	
	private ITuneSyncManager syncManager;

	public SynciTuneDialog(Shell shell,ITuneSyncManager manager) {
		super(shell);
		syncManager = manager;
	}

	protected Control createDialogArea(Composite parent) {
	
		Composite dialogComposite = (Composite)super.createDialogArea(parent);
		
		// SWT.CHECK gives every row, playlist or song, its own checkbox.
		tree = new Tree(dialogComposite, SWT.FULL_SELECTION | SWT.CHECK | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		data.heightHint = 240 + 13;
		data.widthHint = 420 + 68;
		tree.setLayoutData(data);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
	
		// The first column holds the playlist name on parent rows and is blank on song rows; the
		// other three are filled only on song rows.
		TreeColumn treeColum1 = new TreeColumn(tree, SWT.LEFT);
		treeColum1.setText(LanguageManager.ITUNE_PLAYLIST);
		treeColum1.setWidth(110);
	
		TreeColumn treeColum2 = new TreeColumn(tree, SWT.LEFT);
		treeColum2.setText(LanguageManager.SONGNAME);
		treeColum2.setWidth(161);
	
		TreeColumn treeColum3 = new TreeColumn(tree, SWT.LEFT);
		treeColum3.setText(LanguageManager.SONGARTIST);
		treeColum3.setWidth(148);
	
		TreeColumn treeColum4 = new TreeColumn(tree, SWT.LEFT);
		treeColum4.setText(LanguageManager.SONGSIZE);
		treeColum4.setWidth(88);
	
		tree.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				// Only checkbox clicks change check states; a plain row selection goes straight to
				// the button re-evaluation below.
				if(e.detail == SWT.CHECK) {
					TreeItem selectedItem =(TreeItem)e.item;
					TreeItem[] children = selectedItem.getItems();
					for(TreeItem child : children){
						child.setChecked(selectedItem.getChecked());
					}
					
					TreeItem parentItem = selectedItem.getParentItem() ;
					if(parentItem != null){
						// The playlist ends up checked if any song is checked: unchecking one of
						// three checked songs keeps it checked, and unchecking the last one clears
						// it.
						boolean updateChecked = false;
						for(TreeItem child : parentItem.getItems()){
							updateChecked =(updateChecked || (child.getChecked()==true)) ? true:false;
						}
						parentItem.setChecked(updateChecked);
					}
				}
				
				// Only top-level rows are scanned, because a checked song always forces its
				// playlist checked through the block above.
				boolean hasSelected = false;
				TreeItem[] items = tree.getItems();
				for (TreeItem item : items) {
					hasSelected = hasSelected || (item.getChecked() == true) ? true : false;
				}
				syncBtn.setEnabled(hasSelected);
			}});
		
		tree.addTreeListener(new TreeListener() {
			public void treeCollapsed(TreeEvent event) {
				
			}
			public void treeExpanded(TreeEvent event) {

			}
		});
		
		return dialogComposite;
	}
	
	private Button syncBtn = null;
	protected void createButtonsForButtonBar(Composite parent) {
		syncBtn = createButton(parent, SYNC_ID, LanguageManager.ITUNE_SYNC, true);
		syncBtn.setEnabled(false);
		syncBtn.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event)
			{
				List<Playlist> mPlaylistSelected = getPlaylistSelected();
				for(Playlist playlist : mPlaylistSelected){
					playlist.print();
				}
				syncManager.startSynciTune(mPlaylistSelected);
			} 
		});
		
		createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.ITUNE_CANCEL, false);
	}

	protected Point getInitialSize() {
		return new Point(457 + 72, 290 + 68 );
	}
	
	public void setData(List<Playlist> mPlaylist)
	{
		this.mPlaylist = mPlaylist;
	}
	
	private void initContext(){
		if (tree != null) {
			tree.removeAll();
			tree.clearAll(true);
		}
		TreeItem item = null;
		TreeItem subItem = null;
		for (Playlist playlist : mPlaylist) {
			// Index 0 puts each new playlist above the previous ones, so playlists appear in
			// reverse list order.
			item = new TreeItem(tree, 0, 0);
			item.setText(playlist.getName());
			item.setData(playlist);

			//each song in playlist
			for (Song song : playlist.getPlaylist()) {
				subItem = new TreeItem(item, 0);
				subItem.setText(new String[]{"",
											 song.getName(),
											 song.getArtist(),
											 String.format("%.1f", (double) ((double) song.getSize() / 1048576.00)) + "M"});
				// getPlaylistSelected reads these Song and Playlist objects back from the rows.
				subItem.setData(song);
			}
		}
	}
	
	public void create() {
		// super.create() builds the shell and runs createDialogArea, so tree exists before
		// initContext fills it.
		super.create();
		initContext();
	}

	/**
	 * Drops the tree and playlist references, so setData is needed again before another create.
	 */
	public boolean close() {
		if (tree != null) {
			tree.clearAll(true);
			tree.removeAll();
			tree = null;
		}
		mPlaylist = null;
		return super.close();
	}

	public void setProcess(String process)
	{
		return;
	}
	

    /**
     * Mutates the Playlist objects passed to setData and needs tree, so it works only while the
     * dialog is open. A checked playlist whose songs are all unchecked is left empty and is not
     * returned.
     */
    public synchronized List<Playlist> getPlaylistSelected(){
    	mplaylistsSelected.clear();
    	Playlist mPlaylist = null;
    	Song     mSong = null;
    	
    	TreeItem[] items = tree.getItems();
    	
    	for(TreeItem item : items){
    		if(item.getChecked() == true){
    			//每一个playlist被选中
    			mPlaylist = (Playlist)item.getData();
    			// Unchecked songs are dropped from the Playlist here, but the rows still hold
    			// every Song, so a later call rebuilds from the rows.
    			mPlaylist.clear();//清空，待用户选中后新加入
    			
    			// Reassigning items does not disturb the outer loop, which keeps iterating the
    			// top-level array it started with.
    			items = item.getItems();
    			
    			for(TreeItem item2 : items){
    				if(item2.getChecked() == true){
    					mSong = (Song)item2.getData();
    				
    					mPlaylist.addSong(mSong);
    				}
    			}
    			if(mPlaylist != null){
    				if(mPlaylist.size()>0){
    					mplaylistsSelected.add(mPlaylist);
    				}
    			}
    		}
    	}
    	
    	OdsLog.d(TAG, "select playlist number = "+mplaylistsSelected.size());
    	return mplaylistsSelected;
    }
}

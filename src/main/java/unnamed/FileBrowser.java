package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/*
 * Lists the roots and folders exposed by the JSR 75 File API
 * and lets the user choose the media folder.
 * 
 * <p>Operations on files/folders:</p>
 * <p>
 * ".." An entry in the form of ".." represents 
 * a return to the previous parent container (or list of roots).
 * </p>
 */
public final class FileBrowser extends List implements FileSystemListener, CommandListener {
	
	private static final Image rootIcon = ImageSet.loadImage("/root.png");
	private static final Image folderIcon = ImageSet.loadImage("/folder.png");
	
	/**
	 * Commands only post tasks here, so JSR 75 calls that may block on permission prompts run off
	 * the event thread.
	 */
	private final TaskQueue dispatcher = new TaskQueue();

	// file separator used for the current device
	private static final String fileSeparator;
	
	private final Command openCommand = new Command("Open", Command.ITEM, 1);
	private final Command createCommand = new Command("Create new", Command.ITEM, 2);
	private final Command backCommand = new Command("Back", Command.BACK, 1);
	private final Command setCommand = new Command("Set", Command.OK, 1);
	
    // holds the list of roots
    private Vector rootPaths = new Vector();
    
    // connection to the file currently being displayed
    private FileConnection currentConnection = null;
    
    private ScreenNavigator listener;
    
    static {
        ImageSet.loadImage("/file.png");
        // Every root path and folder test depends on this separator. "/" is used when the property
        // is absent.
        fileSeparator = 
            System.getProperty("file.separator") != null ?
            System.getProperty("file.separator") : "/";
    } 

    public FileBrowser(final ScreenNavigator listener) {
    	// IMPLICIT, so selecting an entry fires the select command set below.
    	super("File Folder", Choice.IMPLICIT);
    	this.listener = listener;
    	
    	addCommand(openCommand);
    	addCommand(backCommand);
    	addCommand(setCommand);
    	addCommand(createCommand);
    	setSelectCommand(openCommand);
    	setCommandListener(this);
    	
    	// start the midlet in root mode
       	dispatcher.post(new MusicFolderTask(this, 2));
    	
        // add a listener to be aware of roots changes
        FileSystemRegistry.addFileSystemListener(this);
    }
    
    public final void commandAction(final Command command, final Displayable d) {
		// The folder-name form's commands arrive here too. There is no return, so the command is
		// also compared with this list's commands below.
		if(d instanceof TextInputForm) {
			dispatcher.post(new MusicFolderTask(this, 4, TextInputForm.getInputText(((TextInputForm) d))));
        }
    	
		if(command == openCommand) {
			dispatcher.post(new MusicFolderTask(this, 3));
        } else if(command == createCommand) {            
            dispatcher.post(new MusicFolderTask(this, 1));
        } else if(command == backCommand) {
        	listener.showScreen((byte) 8);
        } else if(command == setCommand) {
        	dispatcher.post(new MusicFolderTask(this, 5));
        }
    }

	/**
     * Reloads the list of roots whenever the registered roots change.
     */
    public final void rootChanged(final int state, final String rootName) {
       // Any root change, added or removed, reloads the whole root list.
       dispatcher.post(new MusicFolderTask(this, 2));
    }
    
    /////////////////// Non listener related methods /////////////////
    
    /**
     * Sets the mode to displaying the list of roots.
     */
    private void showRoots() {
    	setTitle("Root Folders");
    	deleteAll();
    	
        Enumeration entryEnum = rootPaths.elements();
        while (entryEnum.hasMoreElements()) {
            String element = (String)entryEnum.nextElement();

            // remove the prepended separator before appending
            append(element.substring(1), rootIcon);
        }

        // A null connection marks root mode. Opening, creating and setting a folder all test it.
        closeConnection(currentConnection);
        currentConnection = null;
    }
    
    /**
     * Loads the list of root paths 
     */
    static void loadRoots(final FileBrowser b) {
        // Retrieve the list of root paths.
        if(!b.rootPaths.isEmpty()){
            // Cleared first so reloading does not duplicate roots.
            b.rootPaths.removeAllElements();
        }

        try {
            // getting the list of exported roots
            Enumeration rootsEnum = FileSystemRegistry.listRoots();
            while (rootsEnum.hasMoreElements()) {
                // The leading separator lets "/" + "root1/" match getPath() + getName() of a root
                // connection when going up with "..".
                b.rootPaths.addElement( fileSeparator + 
                    ((String)rootsEnum.nextElement()));
            }
        } catch(Throwable t) {
        	// The list stays cleared or partly filled when listing fails.
        	b.listener.showInfo(t.getMessage());
        	return;
        }
    }
    
    /**
     * Create a new empty folder in the current directory.
     */
    private void createFolder(final String folder) {
    	FileConnection folderConnection = null;

        if(currentConnection != null){
            try {
                // The URL ends with the separator because JSR 75 creates directories only from
                // URLs ending in one.
                folderConnection = (FileConnection) Connector.open(
                	currentConnection.getURL() + folder + fileSeparator, Connector.READ_WRITE);
                folderConnection.mkdir();
            } catch (Exception ex) {
            	listener.showError(ex.getMessage());
            } finally {
                closeConnection(folderConnection);
            }
            
            // The list is refreshed even when mkdir fails.
            showFolder();
   		}
    }

    /**
     * Method to set the mode to displaying contents of a 
     * selected folder.
     */
    private void showFolder() {
    	Enumeration filelist;
        try {
	        setTitle("Current - [" + currentConnection.getName() + "]");
	        deleteAll();

            // add an entry for traversing up the directory tree
            append("..", folderIcon);

            // reloading the current folder with latest contents.
            filelist = currentConnection.list("*", false);
            String filename = null;
            while (filelist.hasMoreElements()) {
            	filename = (String)filelist.nextElement();
            	// Only directories end with the separator, so plain files are not listed.
            	if(filename.endsWith(fileSeparator)){
            		append(filename, folderIcon);
                }
            } 
        } catch(IOException e) {
        	listener.showException(e);
        } catch(SecurityException e) {
        	listener.showException(e);
        }
    }
    
    private static void closeConnection(final FileConnection connection) {
        try {
            if (connection != null) connection.close();
        } catch (IOException e) {
        }
    }

    /**
     * Creates the folder, then shows a new browser.
     */
    static void createFolder(final FileBrowser b, final String folder) {
        b.createFolder(folder);
        b.listener.showScreen((byte) 9);
    }

    static void setConnection(final FileBrowser b, final FileConnection connection) {
        b.currentConnection = connection;
    }

    static void refreshFolder(final FileBrowser b) {
        b.showFolder();
    }

    static ScreenNavigator getListener(final FileBrowser b) {
        return b.listener;
    }

    /**
     * Displays the list of roots.
     */
    static void showRootList(final FileBrowser b){
		// display list of roots
        b.showRoots();
    }
    
    /**
     * Depending on the type of entry selected 
     * determine what action needs to be performed.
     */
    static void openSelected(final FileBrowser b){
    	int selectedIdx = b.getSelectedIndex();
    	if(selectedIdx >= 0){
	        String selectedEntry = b.getString(selectedIdx);
	
	        // Roots and folders end with the separator. The first open from the root list builds a
	        // file URL, and later opens move the same connection.
	        if (selectedEntry.endsWith(fileSeparator)) {
	        	// a folder has been selected with intention to open.
	        	try {
		        	if (b.currentConnection == null) {
		                // connection for the selected folder
		                b.currentConnection = (FileConnection) Connector.open(
		                	"file:///" + selectedEntry, Connector.READ);
		            } else {
		            	b.currentConnection.setFileConnection(selectedEntry);
		            }
	                b.showFolder();
	        	} catch(IOException e) {
	            	b.listener.showException(e);
	        	} catch(SecurityException e) {
	            	b.listener.showException(e);
	            }

			} else if(selectedEntry.equals("..")) {
	        	// a ".." has been selected with the intention to traverse up
                // the tree
	        	
                 // check to see if the current node is in the list of roots
	        	if(b.rootPaths.contains(b.currentConnection.getPath() + 
                    b.currentConnection.getName())){
	        		b.showRoots();
                } else {
                	try{ 
                		// traverse up the directory tree
		        		b.currentConnection.setFileConnection("..");
		        		b.showFolder();
	                } catch(IOException e) {
		            	b.listener.showException(e);
	                }
	            }
	        } 
    	}
    }
    
    /**
     * Sets the current folder as the media folder.
     */
    static void selectFolder(final FileBrowser b){
    	// Ignored in root mode, since there is no folder to store.
    	if (b.currentConnection != null) {
            
    		// set the new folder as Media Folder
    		Settings.setMediaFolder(b.currentConnection.getURL());
    		System.out.println(Settings.getMediaFolder());
    		b.listener.saveSettings();
    		Settings.setFolderAsked(true);
    		b.listener.showScreen((byte) 8);
    		b.listener.playSound((byte) 9);
        }  	
    }
    
    static void requestNewFolder(final FileBrowser b) {
    	 // Roots cannot be created, so the request is refused in root mode.
    	 if (b.currentConnection == null) {
             b.listener.showInfo("Is not possible to create a new root");
         } else {
        	 b.listener.display(new TextInputForm(b, "Folder name", b));
         }
    }
}

/*
 * Builds and runs one editing window for a Project, the base class that holds the tracks,
 * duration, chrono and video path, and keeps the window's Swing and AWT widgets in step with that
 * model. Menu commands, toolbar values, track-table edits, mouse gestures on the timeline and
 * track graphic, and key releases all come back to this object as listener callbacks. Each handler
 * changes the model, then updates and repaints the graphic, and sets the modified flag shown in
 * the title. During playback a background thread, woken on this object's monitor, moves the
 * cursors. Full-screen mode shows either the video component or a black panel holding a counter,
 * the timeline and the graphic.
 */
package mmm.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import mmm.Project;
import mmm.Track;
import mmm.event.WindowManager;
import mmm.io.XMLFilter;
import mmm.media.Video;

/**
 * <b>Project editor</b>
 */
public class Editor extends Project
implements ActionListener, KeyListener, TableModelListener, MouseInputListener, Runnable
{

  //window
  private JFrame           frame              = null;
  /**
   * Full-screen window bound to the frame; setFullScreen moves either the video component or
   * fspane into it and back.
   */
  private FullScreenWindow fswin              = null;

  //components
  private ExpandPane       videoPane          = new ExpandPane("Video :");
  private ExpandPane       soundPane          = new ExpandPane("Sound :");
  private Toolbar          toolbar            = new Toolbar();
  private StatusBar        statusbar          = new StatusBar();
  /**
   * Track table; its edits come back through tableChanged, and the mouse handler keeps its
   * selection in step with the graphic's.
   */
  private TrackManager     manager            = new TrackManager();
  private TrackGraphic     graphic            = new TrackGraphic();
  private Timeline         timeline           = new Timeline();
  /**
   * Scroll pane for the graphic, with the timeline as column header; in full screen without video
   * both are taken out of it and put back on exit.
   */
  private JScrollPane      gcpane             = new JScrollPane(graphic);
  /**
   * Time counter shown above the graphic in full screen when there is no video; run() updates it
   * in place of the toolbar.
   */
  private JLabel           fscounter          = new JLabel("00:00:00");
  private JPanel           fspane             = new JPanel();

  //resources
  protected static final Font FONT_PLAIN      = new Font(null, Font.PLAIN, 11);
  protected static final Font FONT_BOLD       = new Font(null, Font.BOLD, 11);
  protected static final Font FONT_ITALIC     = new Font(null, Font.ITALIC, 11);
  protected static final Font FONT_BIG        = new Font(null, Font.BOLD, 32);
  protected static final int GRAPHIC_RIGHT_MARGIN = 21;


  /**
   * Owner of all editor windows; new editors opened from this one are registered with the same
   * manager.
   */
  private WindowManager winMgr            = null;
  private Video         video             = new Video();
  private boolean       isFullScreen      = false;
  private Thread        thread            = null;
  /**
   * Selected track, or null. Mouse, edit and toolbar actions act only on it.
   */
  private Track         track             = null;
  /**
   * Selection type and index the selected track had before the latest mouse press; the click
   * handler compares against them to toggle a selection off.
   */
  private int           ioType            = 0;
  private int           ioIndex           = 0;
  /**
   * True after any unsaved change; close() prompts only when it is set.
   */
  private boolean       modified          = false;

  /**
   * Relative to the working directory; checkDependency creates it. Save, open and the quick-open
   * menu all start here.
   */
  private String DIR_PROJECTS             = "pièces"; 
  private String DIR_MEDIAS               = "medias"; 

  /**
   * Flat array of in/out pairs, for example {10, 20, 30, 45} holds two outputs; empty means
   * nothing to paste.
   */
  double[] clipboard = new double[0];
  //
  // Lexicon
  //

  private final String MENU_FILE                = "File";
  private final String MENU_NEW_PROJECT         = "New Project";
  private final String MENU_OPEN_PROJECT        = "Open Project";
  private final String MENU_OPEN_QUICKLY        = "Open Quickly";
  private final String MENU_SAVE_PROJECT        = "Save";
  private final String MENU_SAVEAS_PROJECT      = "Save As...";
  private final String MENU_CLOSE_PROJECT       = "Close Project";

  private final String MENU_EDIT                = "Edit";
  private final String MENU_CUT                 = "Cut";
  private final String MENU_COPY                = "Copy";
  private final String MENU_COPY_ALL            = "Copy All";
  private final String MENU_PASTE               = "Paste";
  private final String MENU_DELETE              = "Delete";

  private final String MENU_PROJECT             = "Project";
  private final String MENU_REMOTE_PLAY         = "Play...";
  private final String MENU_REMOTE_REWIND       = "Rewind";
  private final String MENU_REMOTE_STOP         = "Stop";
  private final String MENU_MANAGE_TRACK        = "Manage Tracks...";
  private final String MENU_ADD_TRACK           = "Add";
  private final String MENU_INSERT_TRACK        = "Insert";
  private final String MENU_DUPLICATE_TRACK     = "Duplicate";
  private final String MENU_REMOVE_TRACK        = "Remove";
  private final String MENU_MOVEDOWN_TRACK      = "Move Down";
  private final String MENU_MOVEUP_TRACK        = "Move Ups";

  private final String MENU_VIDEO               = "Video";
  private final String MENU_IMPORT_VIDEO        = "Import Video...";
  private final String MENU_REMOVE_VIDEO        = "Remove Video";

  private final String MENU_FULL_SCREEN         = "Full Screen";

  /**
   * A new project editor window
   */
  public Editor(WindowManager wm)
  {
    // Starts from the Project's own defaults, so the name is the default project name until the
    // first save.
    init(wm);
  }

  /**
   * Open a project
   */
  public Editor(WindowManager wm, File file)
  {
    // The Project constructor reads the file; open(String) relies on it throwing
    // IllegalArgumentException when the file cannot be used.
    super(file);
    init(wm);
    // The video path is turned into a "file:" URL; the video pane is enabled and expanded only
    // when loading succeeds, otherwise it stays disabled as init left it.
    if (getVideo() != null && video.load("file:" + getVideo())) 
    {
      videoPane.setText("video: " + getVideo().getName());
      videoPane.setEnabled(true);
      videoPane.setExpanded(true);
    }
  }

  /**
   * Builds the whole window. checkDependency must run before setMenu, because setMenu lists the
   * projects directory. The frame is shown only after setComponents has loaded the tracks and
   * winMgr has registered this editor.
   */
  private void init(WindowManager wm)
  {

    frame = new JFrame(super.getName());
    fswin = new FullScreenWindow(frame);

    GraphicsEnvironment env  = GraphicsEnvironment.getLocalGraphicsEnvironment();

    // Require directories "pièces" and "medias" to exists
    checkDependency();

    // Menu and accelerators
    setMenu();

    // Media Pane
    JPanel mediapane = new JPanel();
    videoPane.add(video);
    videoPane.setEnabled(false);
    soundPane.setEnabled(false);
    soundPane.setText("Sound : not implemented yet ...");

    mediapane.setLayout(new BoxLayout(mediapane, BoxLayout.Y_AXIS));
    mediapane.add(videoPane);
    mediapane.add(new JSeparator());
    mediapane.add(soundPane);
    mediapane.add(new JSeparator());

    // Main Pane
    JPanel mainpane = new JPanel();
    JSplitPane splitpane = new JSplitPane();

    // Tool and Status
    JPanel barpane = new JPanel();
    barpane.setLayout(new BoxLayout(barpane, BoxLayout.Y_AXIS));
    barpane.add(toolbar);
    barpane.add(statusbar);

    // The graphic gets its scroll pane as owner, and the timeline is installed as the column
    // header so it scrolls horizontally with the graphic.
    graphic.setOwner(gcpane);
    gcpane.setColumnHeaderView(timeline);
    // One wheel or arrow step scrolls 50 pixels vertically.
    gcpane.getVerticalScrollBar().setUnitIncrement(50);

    splitpane.setLeftComponent(manager);
    splitpane.setRightComponent(gcpane);
    splitpane.setOneTouchExpandable(true);

    mainpane.setLayout(new BorderLayout(3, 3));
    mainpane.add(barpane, BorderLayout.NORTH);
    mainpane.add(splitpane, BorderLayout.CENTER);

    // Full Screen Panel
    fspane.setLayout(new BoxLayout(fspane, BoxLayout.Y_AXIS));
    fspane.setBackground(Color.BLACK);
    fscounter.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
    fscounter.setForeground(Color.LIGHT_GRAY);
    fscounter.setFont(FONT_BIG);

    // Set initial values
    setComponents();

    // Add to window manager
    winMgr = wm;
    // The editor is registered with the manager before the frame becomes visible and before the
    // manager is added as the frame's window listener below.
    winMgr.add(this, frame);

    // Set frame
    frame.setBounds(0, 0, 640, 480);
    frame.setBounds(env.getMaximumWindowBounds());
    frame.getContentPane().add(mediapane, BorderLayout.NORTH);
    frame.getContentPane().add(mainpane);
    // The window's close button does nothing by itself; closing is left to the WindowManager added
    // as window listener and to close().
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    JFrame.setDefaultLookAndFeelDecorated(false);
    frame.addWindowListener(wm);
    // Space, escape and delete reach keyReleased only while the frame has focus, which is why
    // handlers call requestFocus().
    frame.addKeyListener(this);
    frame.setVisible(true);

  }



  /**
   * Builds the AWT menu bar. Every item sends its label as the action command, and actionPerformed
   * matches those labels, so a label and its handler must change together.
   */
  private void setMenu()
  {

    MenuBar  mbar         = new MenuBar();
    Menu     mfile        = new Menu(MENU_FILE);  
    Menu     mopen        = new Menu(MENU_OPEN_QUICKLY);
    Menu     medit        = new Menu(MENU_EDIT);  
    Menu     mproject     = new Menu(MENU_PROJECT);
    Menu     mtrack       = new Menu(MENU_MANAGE_TRACK);
    Menu     mvideo       = new Menu(MENU_VIDEO);

    MenuItem minp         = new MenuItem(MENU_NEW_PROJECT, new MenuShortcut(KeyEvent.VK_N));
    MenuItem miop         = new MenuItem(MENU_OPEN_PROJECT, new MenuShortcut(KeyEvent.VK_O));
    MenuItem misp         = new MenuItem(MENU_SAVE_PROJECT, new MenuShortcut(KeyEvent.VK_S));
    MenuItem misa         = new MenuItem(MENU_SAVEAS_PROJECT);
    MenuItem micp         = new MenuItem(MENU_CLOSE_PROJECT, new MenuShortcut(KeyEvent.VK_W));

    MenuItem micx         = new MenuItem(MENU_CUT, new MenuShortcut(KeyEvent.VK_X));
    MenuItem micc         = new MenuItem(MENU_COPY, new MenuShortcut(KeyEvent.VK_C));
    // The true flag adds shift, so Copy All is shift plus the shortcut key, while plain C is Copy.
    MenuItem mica         = new MenuItem(MENU_COPY_ALL, new MenuShortcut(KeyEvent.VK_C, true));
    MenuItem mipv         = new MenuItem(MENU_PASTE, new MenuShortcut(KeyEvent.VK_V));
    MenuItem mied         = new MenuItem(MENU_DELETE);

    MenuItem mirp         = new MenuItem(MENU_REMOTE_PLAY);
    MenuItem mirr         = new MenuItem(MENU_REMOTE_REWIND);
    MenuItem mirs         = new MenuItem(MENU_REMOTE_STOP);
    MenuItem miat         = new MenuItem(MENU_ADD_TRACK);
    MenuItem miit         = new MenuItem(MENU_INSERT_TRACK);
    MenuItem midt         = new MenuItem(MENU_DUPLICATE_TRACK);
    MenuItem mirt         = new MenuItem(MENU_REMOVE_TRACK);
    MenuItem mimd         = new MenuItem(MENU_MOVEDOWN_TRACK, new MenuShortcut(KeyEvent.VK_UP, true));
    MenuItem mimu         = new MenuItem(MENU_MOVEUP_TRACK, new MenuShortcut(KeyEvent.VK_DOWN, true));

    MenuItem miiv         = new MenuItem(MENU_IMPORT_VIDEO);
    MenuItem mirv         = new MenuItem(MENU_REMOVE_VIDEO);

    MenuItem mifs         = new MenuItem(MENU_FULL_SCREEN, new MenuShortcut(KeyEvent.VK_F));

    mopen.addActionListener(this);
    // Each .xml file in the projects directory becomes a quick-open item whose command is the bare
    // file name. The list is read once, so files saved later do not appear in this window's menu.
    String[] files = new File(DIR_PROJECTS).list(new XMLFilter());
    for (int i=0; i<files.length; i++) mopen.add(new MenuItem(files[i]));
    minp.addActionListener(this);
    miop.addActionListener(this);
    misp.addActionListener(this);
    misa.addActionListener(this);
    micp.addActionListener(this);
    mfile.add(minp);
    mfile.add(miop);
    mfile.add(mopen);
    mfile.addSeparator();
    mfile.add(misp);
    mfile.add(misa);
    mfile.add(micp);

    micx.addActionListener(this);
    micc.addActionListener(this);
    mica.addActionListener(this);
    mipv.addActionListener(this);
    mied.addActionListener(this);
    medit.add(micx);
    medit.add(micc);
    medit.add(mica);
    medit.add(mipv);
    medit.addSeparator();
    medit.add(mied);

    mirp.addActionListener(this);
    mirr.addActionListener(this);
    mirs.addActionListener(this);
    mproject.add(mirp);
    mproject.add(mirr);
    mproject.add(mirs);
    mproject.addSeparator();
    miat.addActionListener(this);
    miit.addActionListener(this);
    midt.addActionListener(this);
    mirt.addActionListener(this);
    mimd.addActionListener(this);
    mimu.addActionListener(this);
    mtrack.add(miat);
    mtrack.add(miit);
    mtrack.add(midt);
    mtrack.add(mirt);
    mtrack.addSeparator();
    mtrack.add(mimd);
    mtrack.add(mimu);
    mproject.add(mtrack);
    // The track submenu is shown disabled, but its commands are still matched in actionPerformed.
    mtrack.setEnabled(false);

    miiv.addActionListener(this);
    mirv.addActionListener(this);
    mvideo.add(miiv);
    mvideo.add(mirv);
    mproject.add(mvideo);

    mifs.addActionListener(this);
    mproject.addSeparator();
    mproject.add(mifs);

    mbar.add(mfile);
    mbar.add(medit);
    mbar.add(mproject);

    frame.setMenuBar(mbar);
  }

  /**
   * Loads the model into the widgets and wires this editor as their listener. The timeline length
   * and graphic width use the duration as a pixel count, so one pixel equals one time unit
   * throughout the mouse code.
   */
  private void setComponents()
  {

    toolbar.setPosition(0);
    toolbar.setDuration(getDuration());
    toolbar.setStart(0);
    toolbar.setStop(0);
    toolbar.setZoom(1.f);
    toolbar.setActionListener(this);

    manager.setTableModelListener(this);
    timeline.setMouseListener(this);
    graphic.setMouseListener(this);

    // A fractional duration is truncated, for example 125.8 gives 125 pixels.
    int len = (int)getDuration();
    timeline.setLength(len);
    graphic.setWidth(len);

    for (int i=0; i<getTrackCount(); i++)
    {
      manager.add(getTrack(i).toObject());
    }
    
    // Setting up the widgets is not a user change; this call clears the flag and sets the plain
    // title.
    setModified(false);
  }

  /**
   * Applies the toolbar's duration to the widgets, the project and every track's length, then
   * resizes and repaints. Each track is updated one by one because its drawing depends on its
   * length.
   */
  private void setDuration()
  {
    double len = toolbar.getDuration();
    timeline.setLength((int)len);
    graphic.setWidth((int)len);

    setDuration(len);

    //update duration on tracks
    for (int i=0; i<getTrackCount(); i++) 
    {
      Track t = getTrack(i);
      t.setLength(len);
      graphic.update(t);
    }

    graphic.setSize();
    graphic.repaint();
    timeline.repaint();

    setModified(true);
    requestFocus();

  }

  
  /**
   * Moves both cursors to the toolbar position, truncated to a whole pixel.
   */
  public void setPosition() 
  { 
    int x = (int)toolbar.getPosition();
    timeline.setCursor(x);
    graphic.setCursor(x);
  }


  /**
   * Writes the toolbar's start or stop value into the selected track's current output. TYPE_OUT
   * uses the stop field, and any other type uses the start field.
   */
  public void setOutput(int which)
  {
    if (track == null) return;
    track.setSelectionType(which);
    track.set((which == Track.TYPE_OUT) ? toolbar.getStop() : toolbar.getStart());
    graphic.update(track);
    graphic.repaint();
  }


  /**
   * Copies only the current output of the selected track as a single in/out pair; with no track
   * the clipboard keeps its old contents.
   */
  public void copy()
  {
    if (track != null) clipboard = new double[]{track.getIn(), track.getOut()};
  }

  /**
   * Copies all outputs of the selected track as a flat array of pairs.
   */
  public void copyAll()
  {
    if (track != null) clipboard = track.getOutputs();
  }

  /**
   * Adds every clipboard pair to the selected track, reading two values per step. For example {10,
   * 20, 30, 45} adds (10, 20) and then (30, 45).
   */
  public void paste()
  {
    if (track == null || clipboard.length == 0) return;

    for (int i=0; i<clipboard.length; i+=2) 
    {
      track.add(clipboard[i], clipboard[i+1]);
    }
    graphic.update(track);
    graphic.repaint();

    setModified(true);
  }


  /**
   * Removes the selected track's current output. The graphic is redrawn only when remove() reports
   * that something was removed. The mouse-release cleanup passes false so that dropping an empty
   * output does not mark the project modified.
   */
  public void delete(boolean modify)
  {
    if (track == null) return;
    if (track.remove()) 
    {
      graphic.update(track);
      graphic.repaint();

      if(modify) setModified(true);
    }
  }


  private void setGraphicHeight()
  {
    setGraphicHeight(toolbar.getGraphicSize());
  }

  /**
   * A height change changes the geometry of every track, so each one is updated before the single
   * repaint.
   */
  private void setGraphicHeight(int value)
  {
    graphic.setHeight(value);
    for (int i=0; i<getTrackCount(); i++) graphic.update(getTrack(i));
    graphic.repaint();
    requestFocus();
  }

  /**
   * Fills the toolbar's start and stop fields from the selected track's current output and enables
   * them; passing false zeroes the fields and disables them. With no selected track the toolbar is
   * left untouched.
   */
  public void setOutputEnabled(boolean val)
  {
    if (track == null) return;
    toolbar.setStart(val ? track.getIn() : 0.0);
    toolbar.setStop(val ? track.getOut() : 0.0);
    toolbar.setOutputFieldsEnabled(val);
  }

  //----------------------------------------------------------------------------
  // Event Handlers
  //----------------------------------------------------------------------------

  //------------
  // KeyListener
  //------------
  public void keyPressed(KeyEvent e) {}
  
  public void keyTyped(KeyEvent e) {}

  /**
   * Reacts on release, not on press. Space toggles playback, escape leaves full screen, and
   * backspace or delete removes the selected output.
   */
  public void keyReleased(KeyEvent e)
  {
    switch (e.getKeyCode()) 
    {
      case KeyEvent.VK_SPACE        :  
      {
        if (isRunning()) stop();
        else start();
        break;
      }
      case KeyEvent.VK_ESCAPE       : 
      {
        if (isFullScreen) setFullScreen(false);
        break;
      }
      // Backspace and delete share one handler; delete(true) marks the project modified.
      case KeyEvent.VK_BACK_SPACE   :
      case KeyEvent.VK_DELETE       : delete(true);
      default                       : return;
    }
  }


  //---------------
  // ActionListener
  //---------------
  public void actionPerformed(ActionEvent e)
  {
    // Each command is tested on its own, with no else, so a command string matching several checks
    // runs each matching branch. Quick-open items are recognised at the end by their .xml suffix
    // and opened from the projects directory; New Project opens a separate editor window.
    String cmd = e.getActionCommand();

    // MenuBar
    if (cmd.equals(MENU_NEW_PROJECT))       new Editor(winMgr);
    if (cmd.equals(MENU_OPEN_PROJECT))      open();
    if (cmd.equals(MENU_SAVE_PROJECT))      save();
    if (cmd.equals(MENU_SAVEAS_PROJECT))    saveAs();
    if (cmd.equals(MENU_CLOSE_PROJECT))     close();

    if (cmd.equals(MENU_CUT))               { copy(); delete(true); }
    if (cmd.equals(MENU_COPY))              copy();
    if (cmd.equals(MENU_COPY_ALL))          copyAll();
    if (cmd.equals(MENU_PASTE))             paste();
    if (cmd.equals(MENU_DELETE))            delete(true);

    if (cmd.equals(MENU_REMOTE_PLAY))       start();
    if (cmd.equals(MENU_REMOTE_REWIND))     rewind();
    if (cmd.equals(MENU_REMOTE_STOP))       stop();

    if (cmd.equals(MENU_ADD_TRACK))         manager.add();
    if (cmd.equals(MENU_DUPLICATE_TRACK))   manager.duplicate();
    if (cmd.equals(MENU_INSERT_TRACK))      manager.insert();
    if (cmd.equals(MENU_REMOVE_TRACK))      manager.remove();
    if (cmd.equals(MENU_MOVEDOWN_TRACK))    manager.moveDown();
    if (cmd.equals(MENU_MOVEUP_TRACK))      manager.moveUp();

    if (cmd.equals(MENU_IMPORT_VIDEO))      loadVideo();
    if (cmd.equals(MENU_REMOVE_VIDEO))      removeVideo();

    if (cmd.equals(MENU_FULL_SCREEN))       setFullScreen(!isFullScreen);

    // ToolBar
    if (cmd.equals(Toolbar.NEW_POSITION_VALUE)) setPosition();
    // Toolbar events come with fixed command constants; the start and stop values go into the
    // selected output as in or out.
    if (cmd.equals(Toolbar.NEW_DURATION_VALUE)) setDuration();
    if (cmd.equals(Toolbar.NEW_START_VALUE))    setOutput(Track.TYPE_IN);
    if (cmd.equals(Toolbar.NEW_STOP_VALUE))     setOutput(Track.TYPE_OUT);
    if (cmd.equals(Toolbar.NEW_SIZE_VALUE))     setGraphicHeight();


    // Menu Open Quickly
    if (cmd.endsWith(".xml")) open(DIR_PROJECTS + "/" + cmd);
  }

  //------------------
  // TableModelListener
  //------------------

  public void tableChanged(TableModelEvent e)
  {
    // Columns 1 to 4 of the track table hold enabled, visible, colour and name; column 0 is never
    // read here.
    int row = e.getFirstRow();
    int col = e.getColumn();
    TableModel tm = (TableModel)e.getSource();

    switch (e.getType())
    {
      case TableModelEvent.UPDATE :
      {
        // A first row of -1 is the header row of a structure change, so no track is touched,
        // though the size, repaint and modified flag below still run.
        if (row == -1) break;

        // A whole-row update rewrites every row from first to last, for example rows 2..4 give
        // three setTrack calls.
        if (col == TableModelEvent.ALL_COLUMNS)
        {
          for (int i=row; i<=e.getLastRow(); i++)
          {
            setTrack(i, 
                (Boolean)tm.getValueAt(i, 1), 
                (Boolean)tm.getValueAt(i, 2), 
                (Color)tm.getValueAt(i, 3), 
                (String)tm.getValueAt(i, 4));
            graphic.update(getTrack(i));
          }
        }
        else
        {
          // A single-cell update changes only the matching field of that row's track; any other
          // column changes nothing.
          Track t = getTrack(row);
          Object o = tm.getValueAt(row, col);
          switch (col)
          {
            case 1 :  t.setEnabled((Boolean)o); break;
            case 2 :  t.setVisible((Boolean)o); break;
            case 3 :  t.setColor((Color)o); break;
            case 4 :  t.setName((String)o); break;
          }
          graphic.update(t);
          requestFocus();

        }
        break;
      }
      case TableModelEvent.INSERT :
      {
        // The outputs of the track that sat at this row are read before setTrack, then copied onto
        // the track found at the row after it, so an inserted track starts with the same outputs.
        // When row equals the track count there is no such track and the new one starts empty.
        double[] output = new double[0];

        //get outputs of the track currently at this row, if any
        if (row < getTrackCount())
        {
          output = getTrack(row).getOutputs();
        }

        //add new track
        setTrack(row, 
            (Boolean)tm.getValueAt(row, 1), 
            (Boolean)tm.getValueAt(row, 2), 
            (Color)tm.getValueAt(row, 3), 
            (String)tm.getValueAt(row, 4));

        //copy those outputs to the new track
        Track track = getTrack(row);
        // Outputs are stored as flat in/out pairs, so the loop steps by two; this local track
        // hides the selected-track field.
        for (int j=0; j<output.length; j+=2) track.add(output[j], output[j+1]);

        graphic.insert(track);
        break;
      }
      // The row is removed from the model and then from the graphic, so their indices stay
      // aligned.
      case TableModelEvent.DELETE :
      {
        removeTrack(row);
        graphic.remove(row);
        break;
      }
    }

    // Runs for every event type, so any table change resizes, repaints and marks the project
    // modified.
    graphic.setSize();
    graphic.repaint();

    setModified(true);
  }

  // ------------------
  // MouseEventListener
  // ------------------

  public void mouseClicked(MouseEvent e)  { mouseActionPerformed(e); }
  public void mouseDragged(MouseEvent e)  { mouseActionPerformed(e); }
  public void mouseEntered(MouseEvent e)  { mouseActionPerformed(e); }
  public void mouseExited(MouseEvent e)   { mouseActionPerformed(e); }
  public void mouseMoved(MouseEvent e)    { mouseActionPerformed(e); }
  public void mousePressed(MouseEvent e)  { mouseActionPerformed(e); }
  public void mouseReleased(MouseEvent e) { mouseActionPerformed(e); }

  /**
   * Shared handler for all mouse events from the timeline and the graphic. It is ignored in full
   * screen, and drawing events are only accepted from the graphic.
   */
  public void mouseActionPerformed(MouseEvent e)
  {
    if (isFullScreen) return;

    int x = e.getX();
    int y = e.getY();
    boolean fromGC = (e.getSource() instanceof TrackGraphic);
    // The pixel x is used as time, clamped to the duration. With a duration of 300, x = 350 gives
    // 300 and x = -5 gives 0.
    double time = Math.max(Math.min(getDuration(), x), 0.f);

    switch (e.getID())
    {
      // A click always seeks the video. During playback it also moves the chrono and stops there;
      // otherwise it may toggle off the selection made by the preceding press.
      case MouseEvent.MOUSE_CLICKED :
      {
        video.setTime(time);
        if (isRunning())
        {
          setChrono(time);
          break;
        }
        // a click on the already selected output deselects it
        if (fromGC && track != null && track.getSelectionType() == ioType
            && track.getSelectionIndex() == ioIndex)
        {
          track.deselect();
          graphic.update(track);
          graphic.repaint();
        }
        break;
      }
      // Press on the graphic: an empty spot clears the selection, a track row selects that track,
      // and then the press either selects an existing output at that time or adds a new one there.
      case MouseEvent.MOUSE_PRESSED :
      {
        if (isRunning() || !fromGC) return;

        //Get track index
        int i = graphic.getTrackIndex(x, y);

        // -1 means no track lies under the pointer; the table, toolbar fields, track and graphic
        // are all cleared together.
        if (i == -1)
        {
          if (track != null) 
          {
            manager.deselectAll();
            setOutputEnabled(false);
            track.deselect();
            track = null;
            graphic.selectTrack(-1);
            graphic.repaint();
          }
          break;
        }
        else
        {
          // Switching tracks clears the old track's selection first, so only one track shows a
          // selected output.
          boolean change = (track != null && i != track.index);

          if (track == null || change)
          {
            if (change)
            {
              track.deselect();
              graphic.update(track);
            }

            track = getTrack(i);
            manager.selectTrack(i);
            graphic.selectTrack(i);
          }

          if (track != null)
          {
            // Keeps the selection as it was before this press; the click handler later compares
            // against it to detect a second click on the same output.
            ioType = track.getSelectionType();
            ioIndex = track.getSelectionIndex();
            // select returns false when no output lies at this time; a new output is then added at
            // the time instead.
            boolean sel = track.select(time);

            if (!sel) track.add(time);

            // Pressing the output that was already selected changes nothing, so the toolbar and
            // graphic are left as they are.
            if (sel && track.getSelectionType() == ioType && track.getSelectionIndex() == ioIndex) break;

            setOutputEnabled(true);
            graphic.update(track);
            graphic.repaint();
          }
          break;
        }

      }
      // Dragging on the graphic moves the current boundary of the selected output to the pointer's
      // time and keeps the toolbar, both cursors and the modified flag in step.
      case MouseEvent.MOUSE_DRAGGED :
      {
        if (isRunning()) return;

        if (!fromGC) return;

        if (track != null)
        {
          track.set(time);
          setOutputEnabled(true);
          toolbar.setPosition(time);
          timeline.setCursor(x);
          graphic.update(track);
          graphic.setCursor(x);
          setModified(true);
        }

        break;
      }

      // An output whose in equals its out after the gesture is removed, for example a plain press
      // that added an output at 40 and was released without dragging.
      case MouseEvent.MOUSE_RELEASED :
      {
        if (track != null)
        {
          if (track.getIn() == track.getOut()) delete(false);
        }
        break;
      }

      // Hovering moves the toolbar position and cursors to the raw x, which is not clamped;
      // exiting uses the clamped time instead.
      case MouseEvent.MOUSE_MOVED :
      {
        if (isRunning()) return;
        toolbar.setPosition(x);
        timeline.setCursor(x);
        graphic.setCursor(x);
        break;
      }
      case MouseEvent.MOUSE_EXITED :
      {
        if (isRunning()) return;
        toolbar.setPosition(time);
        timeline.setCursor((int)time);
        graphic.setCursor((int)time);
        break;
      }
      case MouseEvent.MOUSE_ENTERED :
      {
        requestFocus();
        break;
      }
    }

  }


  // --------
  // Runnable
  // --------

  public synchronized void run() 
  {
    // Loops until stop() clears the thread field. Each pass reads the chrono and then blocks in
    // wait() on this editor until it is notified or interrupted; stop() interrupts it, which ends
    // wait with InterruptedException.
    while(thread != null) 
    {
      try
      {
        double x = getChrono();
        wait();
        // In full screen with a video only the video is shown, so nothing is redrawn; in full
        // screen without a video the counter text replaces the toolbar position.
        if (isRunning() && (!isFullScreen || getVideo() == null))
        {
          timeline.setCursor((int)x);
          graphic.setCursor((int)x, true);
          if (!isFullScreen) toolbar.setPosition(x);
          else fscounter.setText(Toolbar.TimeFormat.format(x));
        }
      } 
      catch (InterruptedException e){}

    }
  }

  //---------------
  // Project methods
  // --------------


  /**
   * Start the project
   */
  @Override
  public void start()
  {
    // Does nothing while already playing. The video is started at the current chrono before the
    // project starts, and any output selection is cleared because editing is blocked during
    // playback.
    if (thread == null) 
    {
      thread = new Thread(this);
      thread.start();
      video.start(getChrono());
      super.start();
      if (track != null) 
      {
        track.deselect();
        graphic.selectTrack(-1);
      }
      setOutputEnabled(false);
      statusbar.setStatus(1);
    }
  }

  /**
   * Stop the project
   */
  @Override
  public void stop()
  {
    // Interrupting wakes run() so that it sees the cleared thread field and ends; the graphic
    // cursor is set one pixel before the chrono. The thread field is cleared and the video stopped
    // even when nothing was playing.
    if (thread != null) 
    {
      super.stop();
      thread.interrupt();
      graphic.setCursor((int)getChrono()-1);
      statusbar.setStatus(0);
      if (isFullScreen) setFullScreen(false);
    }
    thread = null;
    video.stop();
  }

  /**
   * Rewind the project
   */
  public void rewind()
  {
    // Resets the chrono, the video, the toolbar and the timeline to 0, and sets the graphic cursor
    // to -1.
    setChrono(0.f);
    video.setTime(0.f);
    toolbar.setPosition(0.f);
    timeline.setCursor(0);
    graphic.setCursor(-1);
  }

  /**
   * Load video
   */
  public void loadVideo()
  {
    // Refused during playback. The status shows 2 while the file dialog is open, and 0 again
    // whatever the outcome.
    if (isRunning()) return;

    FileDialog fd = new FileDialog(frame, "Select a video file");

    statusbar.setStatus(2);
    fd.setMode(FileDialog.LOAD);
    fd.setDirectory(new File(DIR_MEDIAS).getAbsolutePath());
    fd.setVisible(true);

    // A cancelled dialog returns null for the directory or the file, and nothing changes.
    if (fd.getDirectory() != null && fd.getFile() != null)
    {
      // Only a successful load stores the path in the project and marks it modified; a failure
      // shows the path in the pane and disables it.
      String f = fd.getDirectory()+fd.getFile();
      if (video.load("file:" + f)) 
      {
        setVideo(f);
        videoPane.setText("video : " + fd.getFile());
        videoPane.setExpanded(true);
        videoPane.setEnabled(true);
        setModified(true);
      }
      else 
      {
        videoPane.setText("video : loading movie \"" + f + "\" failed!");
        videoPane.setExpanded(false);
        videoPane.setEnabled(false);
      }
    }

    statusbar.setStatus(0);

  }

  private void removeVideo()
  {
    // Clears the player and stores an empty path in the project, then collapses and disables the
    // pane.
    if (getVideo() == null) return;
    video.clear();
    setVideo("");
    videoPane.setText("video : ");
    videoPane.setExpanded(false);
    videoPane.setEnabled(false);
  }

  /**
   * Set Full Screen mode
   */
  private void setFullScreen(boolean fsval)
  {
    // Two layouts. With a video, its component is taken out of the video panel and shown alone.
    // Without one, the timeline and graphic leave the scroll pane and are shown in small size
    // under the counter in fspane. Exiting puts each part back where it came from.
    isFullScreen = fsval;

    //enter full screen
    if (isFullScreen)
    {

      if (getVideo() != null)
      {
        // An AWT component can have only one parent, so it is removed and the video panel
        // revalidated before fswin takes it.
        Component comp = video.getVideoComponent();
        video.remove(comp);
        video.validate();
        fswin.enter(comp);
      }
      else
      {
        JPanel fsgcpane = new JPanel(new BorderLayout());
        timeline.setMode(0);
        setGraphicHeight(TrackGraphic.SIZE_SMALL);

        // The scroll pane releases the graphic and timeline before they are added to the
        // full-screen panel.
        gcpane.setViewportView(null);
        gcpane.setColumnHeaderView(null);
        fsgcpane.setBackground(Color.BLACK);
        fsgcpane.add(timeline, BorderLayout.NORTH);
        fsgcpane.add(graphic);

        fspane.removeAll();
        fspane.add(fscounter);
        fspane.add(fsgcpane);

        fswin.enter(fspane);
      }
    }

    //exit full screen
    else
    {
      // Returns the video component to the video panel before the full-screen window lets it go.
      if (getVideo() != null)
      {
        Component comp = video.getVideoComponent();
        video.add(comp);
        video.validate();
        fswin.exit(comp);
      }
      else
      {
        // Timeline mode 1 and the scroll-pane views are restored here, but the graphic keeps the
        // small height set on entry.
        timeline.setMode(1);
        gcpane.setViewportView(graphic);
        gcpane.setColumnHeaderView(timeline);
        fswin.exit(fspane);

      }
    }
  }

  @Override
  public void save()
  {
    // A project never saved has no file, so Save falls through to Save As.
    if (getFile() == null) saveAs();
    else 
    {
      super.save();
      setModified(false);
    }
  }

  /**
   * Proposes the project name plus ".xml" in the projects directory and adds the extension when
   * the user leaves it out, so "show" becomes "show.xml". The project name becomes that file name.
   */
  private void saveAs()
  {
    String filename = getName()+".xml";
    FileDialog fd = new FileDialog(frame, "Save");
    fd.setMode(FileDialog.SAVE);
    fd.setFile(filename);
    fd.setDirectory(new File(DIR_PROJECTS).getAbsolutePath());
    fd.setVisible(true);

    if (fd.getDirectory() != null && fd.getFile() != null)
    {
      filename = fd.getFile();
      if (!filename.endsWith(".xml")) filename = fd.getFile() + ".xml";

      // Set project file info
      setFile(fd.getDirectory() + filename);
      setName(filename);

      super.save();
      setModified(false);
    }
  }

  /**
   * Same flow as Save As, but the dialog is filtered to XML files.
   */
  private void open()
  {
    FileDialog fd = new FileDialog(frame, "Open");
    fd.setMode(FileDialog.LOAD);
    fd.setDirectory(new File(DIR_PROJECTS).getAbsolutePath());
    fd.setFilenameFilter(new XMLFilter());
    fd.setVisible(true);
    if (fd.getDirectory() != null && fd.getFile() != null) open(fd.getDirectory()+fd.getFile());
  }

  /**
   * This window is closed first when it is still an untouched default project or when it already
   * shows the chosen file; close() may prompt and keep it open. If loading throws
   * IllegalArgumentException and this window was already disposed, a blank editor is opened in its
   * place so a window remains.
   */
  private void open(String file)
  {
    //if project empty or selected project is already open
    if ((!modified && getName().equals(DEFAULT_PROJECT_NAME)) || 
         new File(file).getName().equals(getName() + ".xml")) close();
    try { new Editor(winMgr, new File(file)); }
    catch (IllegalArgumentException e) { if (!frame.isDisplayable()) new Editor(winMgr); } // not loaded, as printed
  }

  public void close()
  {
    // The option indexes are 0 = Save, 1 = Cancel and 2 = Don't Save; a dismissed dialog returns
    // -1.
    Object[] options = {"Save", "Cancel", "Don't Save"};
    String message = "Do you want to save the changes you made\n"+
                     "in the project \"" + getName() + "\"";

    // The window stays open unless the user picks Don't Save or the save really clears the flag.
    // For example, Save followed by a cancelled Save As dialog leaves modified true, so the method
    // returns.
    if (modified)
    {
      int result = JOptionPane.showOptionDialog(frame, message, "", 
                           JOptionPane.YES_NO_CANCEL_OPTION, 
                           JOptionPane.WARNING_MESSAGE, 
                           null, options, options[0]);
      if (result == 0) save();
      // cancelled, the prompt closed, or not saved
      if (result != 2 && modified) return;
    }

    // just close
    frame.dispose();
  }

  /**
   * Keeps the flag and the title together; a modified project's title is prefixed with "~ ".
   */
  private void setModified(boolean status)
  {
    modified = status;
    frame.setTitle(status ? "~ " + getName() : getName());
  }

  /**
   * Creates both working directories under the working directory if missing; an exception is only
   * printed.
   */
  private void checkDependency()
  {
    File fproject = new File(DIR_PROJECTS);
    File fmedia = new File(DIR_MEDIAS);

    try
    {
      fproject.mkdirs();
      fmedia.mkdirs();
    }
    catch (Exception e) { System.out.println(e.getMessage());}
  }

  /**
   * Gives the frame keyboard focus back after widgets take it, so keyReleased keeps getting key
   * events.
   */
  public void requestFocus() { if (!frame.hasFocus()) frame.requestFocus(); }


}

/*
 * An undecorated dialog over its owner frame: enter adds a component, sizes the dialog to the
 * whole screen and shows it, and exit removes the component and hides the dialog. The dialog
 * listens to its own keys and passes each pressed, released and typed event on to the KeyListeners
 * of the owner frame, so the owner's key handling still works while the dialog covers it.
 */
package mmm.ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

/** A window covering the screen that shows one component; the keys pressed
 * in it reach the KeyListeners of its owner */
class FullScreenWindow extends JDialog implements KeyListener
{
	/*************************************************************************
	 * Instance variables
	 *************************************************************************/
	
	private JFrame owner = null;
	
	
	/*************************************************************************
	 * Public methods
	 *************************************************************************/
	
	public FullScreenWindow(JFrame owner)
	{
		super(owner);
		this.owner = owner;
		setUndecorated(true);
		addKeyListener(this);
	}
	
	public void enter(Component comp)
	{
		getContentPane().add(comp);
		// A Rectangle built from a Dimension starts at 0,0, so the dialog covers the default
		// screen.
		setBounds(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
		setVisible(true);
		validate();
		// Focus is requested after showing, so that key events reach this dialog's listener.
		requestFocus();
	}
	
	public void exit(Component comp)
	{
		getContentPane().remove(comp);
		setVisible(false);
	}
	
	public void keyPressed(KeyEvent e)
	{
		// Listeners are read at each event, so any added to the owner after construction are
		// reached too.
		KeyListener [] l = owner.getKeyListeners();
		for(int i = 0; i < l.length; i++) l[i].keyPressed(e);
	}
	
	public void keyReleased(KeyEvent e)
	{
		KeyListener [] l = owner.getKeyListeners();
		for(int i = 0; i < l.length; i++) l[i].keyReleased(e);
	}
	
	public void keyTyped(KeyEvent e)
	{
		KeyListener [] l = owner.getKeyListeners();
		for(int i = 0; i < l.length; i++) l[i].keyTyped(e);
	}
}

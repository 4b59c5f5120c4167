/*
 * A panel whose bold header label shows or hides every other child when clicked, with the
 * look-and-feel tree icons showing the state. The pane starts collapsed, and clicks do nothing
 * while it is disabled.
 */
package mmm.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/** A pane with a header: a click on the header of an enabled pane shows or
 * hides what was added to it */
class ExpandPane extends JPanel
{
	/*************************************************************************
	 * Instance variables
	 *************************************************************************/
	
	private JLabel header = new JLabel();
	private boolean expanded = true;
	
	
	/*************************************************************************
	 * Public methods
	 *************************************************************************/
	
	public ExpandPane(String text)
	{
		super(new BorderLayout());
		header.setFont(Editor.FONT_BOLD);
		add(header, BorderLayout.NORTH);
		setText(text);
		// Called after the header is added, so the loop in setExpanded leaves only the header
		// visible.
		setExpanded(false);
		
		header.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Flips the current state, so each click undoes the previous one.
				if(isEnabled()) setExpanded(!expanded);
			}
		});
	}
	
	public void setText(String text)
	{
		header.setText(text);
	}
	
	public void setEnabled(boolean b)
	{
		// The header is disabled too so it looks greyed; the click handler checks the pane's own
		// isEnabled.
		super.setEnabled(b);
		header.setEnabled(b);
	}
	
	public void setExpanded(boolean b)
	{
		expanded = b;
		header.setIcon(UIManager.getIcon(b ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
		
		Component [] comps = getComponents();
		for(int i = 0; i < comps.length; i++)
			if(comps[i] != header) comps[i].setVisible(b);
		
		revalidate();
		repaint();
	}
}

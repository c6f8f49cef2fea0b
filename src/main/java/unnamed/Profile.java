/*
 * Keeps the online profile in static fields that the score requests read, and edits it in a form
 * built from their current values. OK with a name saves the fields, starts request 0 and returns
 * to the canvas in state 4; Back returns at once with nothing saved.
 */
package unnamed;

import boot.CarM;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** The player's online profile, and the form that edits it. */
public final class Profile extends Form implements CommandListener
{
	public static String userName = "";
	public static String phone = "";
	public static String password = "";
	/** Signs the submitted score: md5_score is the MD5 of scoreKey:score. */
	public static String scoreKey = "carm-score";
	public static String[] tableNames = {"daily", "weekly", "total"};
	public static int tableIndex;

	static final Command OK = new Command("OK", Command.OK, 1);
	static final Command BACK = new Command("Back", Command.BACK, 1);
	/**
	 * Each new form starts from the last saved values, since these fields read the statics when
	 * the form is built.
	 */
	TextField name = new TextField("Name", userName, 20, TextField.ANY);
	TextField phoneNumber = new TextField("Phone", phone, 20, TextField.PHONENUMBER);
	TextField pass = new TextField("Password", password, 20, TextField.PASSWORD);
	ChoiceGroup table = new ChoiceGroup("Table", ChoiceGroup.EXCLUSIVE, tableNames, null);

	public Profile()
	{
		super("Profile");
		append(name);
		append(phoneNumber);
		append(pass);
		table.setSelectedIndex(tableIndex, true);
		append(table);
		addCommand(OK);
		addCommand(BACK);
		setCommandListener(this);
	}

	/** OK keeps the profile and sends it (action 0); a name is needed. */
	public void commandAction(Command c, Displayable d)
	{
		if (c == OK)
		{
			// With no name an error alert shows and then this form again; nothing is saved or
			// sent.
			if (name.getString().length() == 0)
			{
				CarM.display.setCurrent(new Alert(null, "Enter a name", null, AlertType.ERROR), this);
				return;
			}
			userName = name.getString();
			phone = phoneNumber.getString();
			password = pass.getString();
			tableIndex = table.getSelectedIndex();
			// The request starts before the canvas returns, so the canvas opens on the waiting
			// text in state 4.
			ScoreSubmitter.start(0);
			GameCanvas.state = 4;
		}
		CarM.display.setCurrent(CarM.canvas);
	}
}

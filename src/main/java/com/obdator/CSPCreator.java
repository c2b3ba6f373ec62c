/*
 * Builds the widget sets for numbered client screens. create(id) makes a ClientScreenProcess on
 * the shared GLRenderer, sizes its touch and variation object tables with createObject, then fills
 * them slot by slot with text fields, buttons, menus, images and text, all laid out in screen
 * percentages. Each id from 0 to 6 selects one fixed layout, and some layouts also read or reset
 * fields of gl.sep. Labels come either from gl.sml by number or from literal strings. The other
 * methods forward a cache id to gl.cep or call next on a given screen process.
 */
package com.obdator;

public class CSPCreator
{
	/**
	 * Renderer passed in at construction; every widget, layout helper (percentPosX, percentSizeW
	 * and the like), string table and shared state object used below is reached through it.
	 */
	private GLRenderer gl;
	
	/**
	 * Package-private, so only code in com.obdator can create the factory; it stores the renderer
	 * and does no other work.
	 */
	CSPCreator(GLRenderer p) {
		gl = p;
	}
	
	/**
	 * Returns a new screen process tagged with id. Ids 0 to 6 each fill one layout; any other id
	 * yields a process with IDS set and no objects created or added. In each layout the byte slot
	 * indices run from 0 up to one less than the count passed to createObject for that object
	 * type, so adding or removing a widget means changing both numbers together.
	 */
	public ClientScreenProcess create(byte id)
	{
		ClientScreenProcess csp = new ClientScreenProcess(gl);
		// Reused for every button; each addObject still receives a freshly constructed Button, so
		// earlier slots keep their own objects.
		Button t1;
		
		csp.IDS = id;
		if (id == 0)
		{
			// Stops mostrarBotao on the running screen before this layout is built.
			gl.cep.cspRunning.mostrarBotao.stop();
			// Nine touch slots (0 to 8) and one variation slot (0) are filled below.
			csp.createObject(gl.TYPE_OBJECT_TOUCH, 9);
			csp.createObject(gl.TYPE_OBJECT_VARIATION, 1);

			//Salvar Dados Login
			gl.sep.loadConfig();
			// loadConfig runs before the fields below read savedemail, savedsenha and serverIP
			// from gl.sep; lastzLoaded is cleared after it.
			gl.sep.lastzLoaded = false;

			// Slot 0 field, prefilled with gl.sep.savedemail and limited to 80 characters; like
			// every field in this method, it is fully configured and update() is called last,
			// before it is added.
			TextLineEdit l2 = new TextLineEdit(gl);
			l2.info(gl.sml.get(202));
			l2.maxLenght(80);
			l2.inputMethod(gl.main.INPUT_TEXT);
			l2.background(gl.defaultButtonStyle);
			l2.text(gl.sep.savedemail, 16, -16776961, (byte)0);
			l2.limit(gl.percentPosX(10), gl.percentPosY(80), gl.percentSizeW(80));
			l2.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)0, l2);

			// Slot 1 is the same kind of field, prefilled from savedsenha with a 24-character
			// limit and placed 20 points lower on the percentPosY scale.
			TextLineEdit l3 = new TextLineEdit(gl);
			l3.info(gl.sml.get(203));
			l3.maxLenght(24);
			l3.inputMethod(gl.main.INPUT_TEXT);
			l3.background(gl.defaultButtonStyle);
			l3.text(gl.sep.savedsenha, 16, -16776961, (byte)0);
			l3.limit(gl.percentPosX(10), gl.percentPosY(60), gl.percentSizeW(80));
			l3.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)1, l3);
			
			// Slots 2 to 5 are four equal buttons in a two by two grid: X at 10 or 60 percent, Y
			// at 30 or 4 percent.
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(199), -1, 16, gl.percentPosX(10), gl.percentPosY(30), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)2, t1);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(130), -1, 16, gl.percentPosX(60), gl.percentPosY(30), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)3, t1);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(200), -1, 16, gl.percentPosX(10), gl.percentPosY(4), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)4, t1);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(106), -1, 16, gl.percentPosX(60), gl.percentPosY(4), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)5, t1);
			
			//Definir IP
			l2 = new TextLineEdit(gl);
			// Slot 6 reuses the l2 variable for a new field holding serverIP, up to 64 characters,
			// at X 80 and Y 90; the Set button in slot 7 sits just left of it at X 66.
			l2.info("ip");
			l2.maxLenght(64);
			l2.inputMethod(gl.main.INPUT_TEXT);
			l2.background(gl.defaultButtonStyle);
			l2.text(gl.sep.serverIP, 16, -16776961, (byte)0);
			l2.limit(gl.percentPosX(80), gl.percentPosY(90), gl.percentSizeW(20));
			l2.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)6, l2);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, "Set", -1, 16, gl.percentPosX(66), gl.percentPosY(90), gl.percentSizeW(10), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)7, t1);

			//Carregar Imagem BG
			t1 = new Button(gl);
			// Slot 8, a small 8 by 8 percent button at X 91, Y 91.
			t1.fast(gl.defaultButtonStyle, gl.sml.get(268), -1, 16, gl.percentPosX(91), gl.percentPosY(91), gl.percentSizeW(8), gl.percentSizeH(8));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)8, t1);
			
			// Image covering 0 to 100 percent on both axes, in the only variation slot.
			Image img = new Image(gl);
			img.setTexture("187");
			img.setLimits(gl.percentPosX(0), gl.percentPosY(0), gl.percentSizeW(100), gl.percentSizeH(100));
			csp.addObject(gl.TYPE_OBJECT_VARIATION, gl.TYPE_CLASS_IMAGE, (byte)0, img);

			// gl.sep.auth is set to an empty string each time this layout is created.
			gl.sep.auth = "";
		}
		else if (id == 1)
		{
			// Seven touch slots (five fields, two buttons) and two variation slots (an image and a
			// text).
			csp.createObject(gl.TYPE_OBJECT_TOUCH, 7);
			csp.createObject(gl.TYPE_OBJECT_VARIATION, 2);
			// Slots 0 to 4 are fields that start empty; the two 40 percent wide fields at Y 80 sit
			// side by side at X 10 and X 50, together spanning the same 80 percent as the
			// full-width field above them.
			TextLineEdit l2 = new TextLineEdit(gl);
			l2.info(gl.sml.get(202));
			l2.maxLenght(80);
			l2.inputMethod(gl.main.INPUT_TEXT);
			l2.background(gl.defaultButtonStyle);
			l2.text("", 16, -16776961, (byte)0);
			l2.limit(gl.percentPosX(10), gl.percentPosY(90), gl.percentSizeW(80));
			l2.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)0, l2);

			TextLineEdit l3 = new TextLineEdit(gl);
			l3.info(gl.sml.get(206));
			l3.maxLenght(24);
			l3.inputMethod(gl.main.INPUT_TEXT);
			l3.background(gl.defaultButtonStyle);
			l3.text("", 16, -16776961, (byte)0);
			l3.limit(gl.percentPosX(10), gl.percentPosY(80), gl.percentSizeW(40));
			l3.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)1, l3);

			TextLineEdit l4 = new TextLineEdit(gl);
			l4.info(gl.sml.get(204));
			l4.maxLenght(24);
			l4.inputMethod(gl.main.INPUT_TEXT);
			l4.background(gl.defaultButtonStyle);
			l4.text("", 16, -16776961, (byte)0);
			l4.limit(gl.percentPosX(50), gl.percentPosY(80), gl.percentSizeW(40));
			l4.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)2, l4);

			TextLineEdit l5 = new TextLineEdit(gl);
			l5.info(gl.sml.get(205));
			l5.maxLenght(12);
			l5.inputMethod(gl.main.INPUT_TEXT);
			l5.background(gl.defaultButtonStyle);
			l5.text("", 16, -16776961, (byte)0);
			l5.limit(gl.percentPosX(10), gl.percentPosY(70), gl.percentSizeW(40));
			l5.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)3, l5);
			
			TextLineEdit l6 = new TextLineEdit(gl);
			l6.info(gl.sml.get(207));
			l6.maxLenght(12);
			l6.inputMethod(gl.main.INPUT_TEXT);
			l6.background(gl.defaultButtonStyle);
			l6.text("", 16, -16776961, (byte)0);
			l6.limit(gl.percentPosX(10), gl.percentPosY(50), gl.percentSizeW(40));
			l6.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)4, l6);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(123), -1, 16, gl.percentPosX(10), gl.percentPosY(10), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)5, t1);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(106), -1, 16, gl.percentPosX(60), gl.percentPosY(10), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)6, t1);
			
			//CODIGO ANTI ROBOT
			Image antirobotImage = new Image(gl);
			// Variation slot 0 image, 20 by 10 percent, at X 40, Y 60.
			antirobotImage.setTexture("a86");
			antirobotImage.setLimits(gl.percentPosX(40), gl.percentPosY(60), gl.percentSizeW(20), gl.percentSizeH(10));
			csp.addObject(gl.TYPE_OBJECT_VARIATION, gl.TYPE_CLASS_IMAGE, (byte)0, antirobotImage);
			
			String ant = "";
			// Builds ant one character at a time from codes returned by Mult.getRandom(97, 122);
			// the bound Mult.getRandom(6, 10) is evaluated again on every pass, so the loop stops
			// at the first check where the counter is not below a new draw.
			for (int conte = 0; conte < Mult.getRandom(6, 10); conte++)
			ant = ant + (char)Mult.getRandom(97, 122);
			Text antirobot = new Text(gl);
			// Variation slot 1 shows the generated string at X 44, Y 64, four points past the
			// image origin on each axis; a new string is made every time this layout is created.
			antirobot.fast(ant, -38551, 24, gl.percentPosX(44), gl.percentPosY(64), 0);
			csp.addObject(gl.TYPE_OBJECT_VARIATION, gl.TYPE_CLASS_TEXT, (byte)1, antirobot);
		}
		else if (id == 2)
		{
			// Three touch slots: one 12-character field and two buttons at the same positions as
			// slots 2 and 3 of layout 0.
			csp.createObject(gl.TYPE_OBJECT_TOUCH, 3);
			TextLineEdit l2 = new TextLineEdit(gl);
			l2.info(gl.sml.get(213));
			l2.maxLenght(12);
			l2.inputMethod(gl.main.INPUT_TEXT);
			l2.background(gl.defaultButtonStyle);
			l2.text("", 16, -16776961, (byte)0);
			l2.limit(gl.percentPosX(10), gl.percentPosY(80), gl.percentSizeW(80));
			l2.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)0, l2);

			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(214), -1, 16, gl.percentPosX(10), gl.percentPosY(30), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)1, t1);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(123), -1, 16, gl.percentPosX(60), gl.percentPosY(30), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)2, t1);
		}
		else if (id == 3)
		{
			// Five touch slots: layout 2 plus two 24-character half-width fields at Y 60, which
			// pushes its two buttons to slots 3 and 4.
			csp.createObject(gl.TYPE_OBJECT_TOUCH, 5);
			TextLineEdit l2 = new TextLineEdit(gl);
			l2.info(gl.sml.get(213));
			l2.maxLenght(12);
			l2.inputMethod(gl.main.INPUT_TEXT);
			l2.background(gl.defaultButtonStyle);
			l2.text("", 16, -16776961, (byte)0);
			l2.limit(gl.percentPosX(10), gl.percentPosY(80), gl.percentSizeW(80));
			l2.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)0, l2);

			TextLineEdit l3 = new TextLineEdit(gl);
			l3.info(gl.sml.get(206));
			l3.maxLenght(24);
			l3.inputMethod(gl.main.INPUT_TEXT);
			l3.background(gl.defaultButtonStyle);
			l3.text("", 16, -16776961, (byte)0);
			l3.limit(gl.percentPosX(10), gl.percentPosY(60), gl.percentSizeW(40));
			l3.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)1, l3);

			TextLineEdit l4 = new TextLineEdit(gl);
			l4.info(gl.sml.get(204));
			l4.maxLenght(24);
			l4.inputMethod(gl.main.INPUT_TEXT);
			l4.background(gl.defaultButtonStyle);
			l4.text("", 16, -16776961, (byte)0);
			l4.limit(gl.percentPosX(50), gl.percentPosY(60), gl.percentSizeW(40));
			l4.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)2, l4);

			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(214), -1, 16, gl.percentPosX(10), gl.percentPosY(30), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)3, t1);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(123), -1, 16, gl.percentPosX(60), gl.percentPosY(30), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)4, t1);
		}
		else if (id == 4)
		{
			// Same shape as layout 2, but the field uses label 202 and an 80-character limit, like
			// the first field of layout 0.
			csp.createObject(gl.TYPE_OBJECT_TOUCH, 3);
			TextLineEdit l2 = new TextLineEdit(gl);
			l2.info(gl.sml.get(202));
			l2.maxLenght(80);
			l2.inputMethod(gl.main.INPUT_TEXT);
			l2.background(gl.defaultButtonStyle);
			l2.text("", 16, -16776961, (byte)0);
			l2.limit(gl.percentPosX(10), gl.percentPosY(80), gl.percentSizeW(80));
			l2.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)0, l2);

			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(214), -1, 16, gl.percentPosX(10), gl.percentPosY(30), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)1, t1);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(123), -1, 16, gl.percentPosX(60), gl.percentPosY(30), gl.percentSizeW(14), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)2, t1);
		}
		// Starts a separate if chain from the one above; because the tested ids all differ, at
		// most one layout is built for any id.
		if (id == 5)
		{
			// Nineteen touch slots (0 to 18) and two variation slots.
			csp.createObject(gl.TYPE_OBJECT_TOUCH, 19);
			csp.createObject(gl.TYPE_OBJECT_VARIATION, 2);

			// controle
			RatioControl rConfol = new RatioControl(gl);
			// Width and height both use the mean of 20 percent of width and 20 percent of height,
			// so the control stays square: with percentSizeW(20) = 160 and percentSizeH(20) = 96,
			// each side is (160 + 96) / 2 = 128.
			rConfol.load(gl.percentPosX(7), gl.percentPosY(6), (gl.percentSizeW(20)+gl.percentSizeH(20))/2, (gl.percentSizeW(20)+gl.percentSizeH(20))/2);
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_RCONTROL, (byte)0, rConfol);

			// Margin kept free at the right edge: three times the mean of 10 percent of width and
			// height. With 80 and 48 it is 64 * 3 = 192, and the right-hand button column starts
			// at percentPosX(100) minus this value minus the buttons' own 6 percent width.
			float pas = ((gl.percentSizeW(10)+gl.percentSizeH(10))*.5f)*3;

			t1 = new Button(gl);
			// Slot 1 uses the fast overload without style or label; its X also subtracts pas, with
			// a 16 percent offset instead of 6.
			t1.fast("2442", gl.percentPosX(100)-pas-gl.percentSizeW(16), gl.percentPosY(88), gl.percentSizeW(7.4f), gl.percentSizeH(11));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)1, t1);

			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, "add", -1, 16, gl.percentPosX(100)-pas-gl.percentSizeW(6), gl.percentPosY(50), gl.percentSizeW(6), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)2, t1);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, "current", -1, 16, gl.percentPosX(100)-pas-gl.percentSizeW(6), gl.percentPosY(65), gl.percentSizeW(6), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)3, t1);

			// addOrErase is set to 2 before getObjectsFromArray runs, and the edit cursor fields
			// are reset after it.
			gl.sep.addOrErase = 2;
			// The menu below reads str[0] to str[6], so this array must hold at least seven
			// entries or an ArrayIndexOutOfBoundsException is thrown.
			String[] str = gl.sep.getObjectsFromArray();
			gl.sep.currentEdit = 0;
			gl.sep.currentEditID = 1;
			gl.sep.showCurrent = false;
			gl.sep.eraseView = 0;

			MenuButton m = new MenuButton();
			// Nine entries: seven names from str plus the paging arrows < and >.
			m.create(gl, new String[] {str[0], str[1], str[2], str[3], str[4], str[5], str[6], "<", ">"}, gl.percentPosX(44), gl.percentPosY(80), gl.percentSizeW(15), gl.percentSizeH(8), gl.BUTTON_MOVE_DOWN);
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_MBUTTON, (byte)4, m);

			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, "ersTile", -1, 16, gl.percentPosX(100)-pas-gl.percentSizeW(6), gl.percentPosY(35), gl.percentSizeW(6), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)5, t1);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, "save", -1, 16, gl.percentPosX(100)-pas-gl.percentSizeW(6), gl.percentPosY(80), gl.percentSizeW(6), gl.percentSizeH(14));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)6, t1);
			
			TextLineEdit l2 = new TextLineEdit(gl);
			l2.info(gl.sml.get(227));
			l2.maxLenght(80);
			l2.inputMethod(gl.main.INPUT_TEXT);
			l2.background(gl.defaultButtonStyle);
			l2.text("", 16, -16776961, (byte)0);
			// Rows follow gl.sep.pychat: this field and the > and x buttons share Y pychat - 11,
			// while + uses pychat - 22; with pychat = 40 those are 29 and 18 on the percentPosY
			// scale.
			l2.limit(gl.percentPosX(1), gl.percentPosY(gl.sep.pychat-11), gl.percentSizeW(10));
			l2.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)7, l2);

			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, ">", -1, 16, gl.percentPosX(11), gl.percentPosY(gl.sep.pychat-11), gl.percentSizeW(6), gl.percentSizeH(9));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)8, t1);
			
			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, "+", -1, 16, gl.percentPosX(1), gl.percentPosY(gl.sep.pychat-22), gl.percentSizeW(6), gl.percentSizeH(9));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)9, t1);

			
			m = new MenuButton();
			// Slot 10 is a second menu with placeholder entries, given the same position and size
			// as the slot 4 menu.
			m.create(gl, new String[] {"empty", "empty", "empty", "empty", "empty", "empty", "empty", "<", ">"}, gl.percentPosX(44), gl.percentPosY(80), gl.percentSizeW(15), gl.percentSizeH(8), gl.BUTTON_MOVE_DOWN);
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_MBUTTON, (byte)10, m);

			// menu_currentTlp is reset to 0 whenever this layout is rebuilt.
			gl.sep.menu_currentTlp = 0;

			t1 = new Button(gl);
			// Placed at X 17, right after the > button at X 11 with its 6 percent width.
			t1.fast(gl.defaultButtonStyle, "x", -65536, 16, gl.percentPosX(17), gl.percentPosY(gl.sep.pychat-11), gl.percentSizeW(6), gl.percentSizeH(9));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)11, t1);
			
			l2 = new TextLineEdit(gl);
			l2.info("...");
			l2.maxLenght(80);
			l2.inputMethod(gl.main.INPUT_TEXT);
			l2.background(gl.defaultButtonStyle);
			l2.text("", 16, gl.defaultColorTextStyle, (byte)0);
			l2.limit(gl.percentPosX(60), gl.percentPosY(80), gl.percentSizeW(10));
			l2.update();
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_TLE, (byte)12, l2);

			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, gl.sml.get(231), gl.defaultColorTextStyle, 16, gl.percentPosX(60), gl.percentPosY(70), gl.percentSizeW(14), gl.percentSizeH(9));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)13, t1);
			
			t1 = new Button(gl);
			// Slots 14 to 17 form a cross of arrow buttons: left and right at X 5 and 25 on Y 16,
			// down and up at X 16 on Y 0 and 32, each 11 by 16 percent.
			t1.fast("598", "<", gl.defaultColorTextStyle, 16, gl.percentPosX(5), gl.percentPosY(16), gl.percentSizeW(11), gl.percentSizeH(16));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)14, t1);
			
			t1 = new Button(gl);
			t1.fast("599", ">", gl.defaultColorTextStyle, 16, gl.percentPosX(25), gl.percentPosY(16), gl.percentSizeW(11), gl.percentSizeH(16));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)15, t1);
			
			t1 = new Button(gl);
			t1.fast("600", "v", gl.defaultColorTextStyle, 16, gl.percentPosX(16), gl.percentPosY(0), gl.percentSizeW(11), gl.percentSizeH(16));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)16, t1);
			
			t1 = new Button(gl);
			t1.fast("601", "^", gl.defaultColorTextStyle, 16, gl.percentPosX(16), gl.percentPosY(32), gl.percentSizeW(11), gl.percentSizeH(16));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)17, t1);

			t1 = new Button(gl);
			t1.fast(gl.defaultButtonStyle, "<^>", gl.defaultColorTextStyle, 16, gl.percentPosX(0), gl.percentPosY(0), gl.percentSizeW(8), gl.percentSizeH(8));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_BUTTON, (byte)18, t1);


			// Two images fill the two variation slots.
			Image mm = new Image(gl);
			mm.setTexture("602");
			mm.setLimits(gl.percentPosX(20), gl.percentPosY(77), gl.percentSizeW(30), gl.percentSizeH(20));
			csp.addObject(gl.TYPE_OBJECT_VARIATION, gl.TYPE_CLASS_IMAGE, (byte)0, mm);

			mm = new Image(gl);
			mm.setTexture("603");
			mm.setLimits(gl.percentPosX(70), gl.percentPosY(75), gl.percentSizeW(20), gl.percentSizeH(30));
			csp.addObject(gl.TYPE_OBJECT_VARIATION, gl.TYPE_CLASS_IMAGE, (byte)1, mm);
		}
		else if (id == 6)
		{
			// Two touch slots: a two-entry menu and, in slot 1, an EmptyButton covering 0 to 100
			// percent on both axes.
			csp.createObject(gl.TYPE_OBJECT_TOUCH, 2);
			MenuButton mb = new MenuButton();
			mb.create(gl, new String[] {"Home", "voltar"}, gl.percentPosX(44), gl.percentPosY(55), gl.percentSizeW(15), gl.percentSizeH(8), gl.BUTTON_MOVE_DOWN);
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_MBUTTON, (byte)0, mb);
			
			EmptyButton e = new EmptyButton();
			e.limit(gl.percentPosX(0), gl.percentPosY(0), gl.percentSizeW(100), gl.percentSizeH(100));
			csp.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_EBUTTON, (byte)1, e);
		}


		return csp;
	}
	
	/**
	 * Only forwards the cache id to gl.cep.addCSP; nothing is stored here.
	 */
	public void addCSP(byte idCache) {
		gl.cep.addCSP(idCache);
	}

	/**
	 * Calls next on the given process with the given byte; a null process throws
	 * NullPointerException.
	 */
	public void nextCSP(ClientScreenProcess c, byte next) {
		c.next(next);
	}

	public ClientScreenProcess cancelCSP(ClientScreenProcess c)
	{
		return null;
	}
}

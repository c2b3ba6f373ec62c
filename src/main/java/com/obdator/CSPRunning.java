/*
 * Drives one frame of whichever screen a ClientScreenProcess is showing: run reads obj.IDS and
 * picks the login (0), register (1), confirm account (2), new password (3), recover password (4),
 * main game (5) or two-option menu (6) branch. Each branch draws its widgets, runs the shared
 * process in gl.sep and reacts to flags that gl.sep raises, such as help_pass. It then handles
 * button releases, checks the input and queues "ok…ok" request strings on gl.sep.msgS. A screen
 * change is always putToClose followed by nextCSP. Timers, the control type and a frame counter on
 * this instance carry state between frames, and touch events are passed straight to gl.sep.
 */
package com.obdator;

import java.text.Normalizer;

public class CSPRunning {

    byte applyMotionSEP = 0;

    /**
     * Selects the movement input on the main screen. It starts at 1, so the four direction buttons
     * show first, and button 18 toggles it between 1 and 0.
     */
    int typeControl = 1;

    /**
     * Hold-to-repeat delay for the "<" and ">" arrows of the object list. It is started while an
     * arrow is held, a page step fires once it reads more than 90, and then it is stopped.
     */
    Time coldown = new Time();
    /**
     * Delays the Google login button on the login screen. It is started when stopped, and once it
     * reads more than 1000 it is set to 100 and paused, and the button is shown.
     */
    Time mostrarBotao = new Time();

    /**
     * Frames counted since the main screen was entered or its ratio control asked for a reset. For
     * the first 20 frames, isboxnpc and tapUpScreen are cleared on every frame.
     */
    int reset = 0;
    /**
     * Set when the object list page moved and consumed in the same frame to rebuild the list.
     * Opening the chat list also clears it.
     */
    boolean updtmenu = false;

    /**
     * Checked when login is pressed: if it reads more than 1000, gl.sep.auth is cleared and the
     * timer is played again.
     */
    Time timerstauth = new Time(true);

    /**
     * Shared renderer that gives access to the session process (sep), the screen process
     * controller (cep), main, alert lines and the string table sml.
     */
    public GLRenderer gl;

    /**
     * Only stores the renderer. All other fields keep their declared starting values.
     */
    CSPRunning(GLRenderer gl) {
        this.gl = gl;
    }

    /**
     * Returns true on every path, including when an exception is caught, so the caller cannot tell
     * from the result whether a click was handled.
     */
    public boolean run(ClientScreenProcess obj) {

        // Progress marker that only the login branch advances. It is written into the error log so
        // a failure there can be placed between two steps, and it stays 0 for the other screens.
        int ver = 0;

        try {

            // LOGIN
            if (obj.IDS == 0) {

                // The Google button waits until the timer has run more than 1000. Setting it back
                // to 100 and pausing keeps it from reaching the threshold again on the next frame.
                if (mostrarBotao.isStop()) {
                    mostrarBotao.play();
                }

                if (mostrarBotao.get() > 1000) {
                    mostrarBotao.set(100);
                    mostrarBotao.pause();
                    gl.main.mostrarBotaoLoginGoogle();
                }

                ((Image) obj.objectsv[0]).print();

                ((TextLineEdit) obj.objectst[0]).print();
                ((TextLineEdit) obj.objectst[1]).print();

                ver = 1;

                // The remember-credentials toggle is drawn pressed while saveemailsenha is true.
                if (gl.sep.saveemailsenha) {
                    ((Button) obj.objectst[2]).printDown();
                } else {
                    ((Button) obj.objectst[2]).print();
                }

                ver = 2;

                ((Button) obj.objectst[3]).print();

                ((Button) obj.objectst[4]).print();

                ((Button) obj.objectst[5]).print();

                ver = 3;

                // Runs the shared process before the flag checks below, so the flags it sets in
                // this frame are acted on at once.
                gl.sep.run();
                ver = 4;

                // Copied on every frame, so savedemail and savedsenha always follow what is
                // currently typed in the two fields.
                gl.sep.savedemail = ((TextLineEdit) obj.objectst[0]).getText();
                gl.sep.savedsenha = ((TextLineEdit) obj.objectst[1]).getText();

                ver = 5;

                // resto

                ((Button) obj.objectst[8]).print();

                ((TextLineEdit) obj.objectst[6]).block = 1;
                ((Button) obj.objectst[7]).block = 1;

                // The server IP field (6) and its button (7) have block set to 1 here, while
                // button 8 is drawn normally.
                ver = 6;

                // confirmar recebimentos
                if (gl.sep.isconfirmdata.length() > 4) {
                    // A pending confirmation is resumed at login. isconfirmdata must be longer
                    // than 4 characters, so the "null" marker written elsewhere (exactly 4) never
                    // triggers it. The close == 0 guard keeps the switch to a single frame.
                    // confirmTypeTrade 0 goes to screen 2 with the data as data_help_toConfirm;
                    // any other value goes to screen 3 with it as lastemail.
                    if (obj.close == 0) {
                        gl.main.esconderBotaoLoginGoogle2();
                        if (gl.sep.confirmTypeTrade == 0) {
                            gl.sep.data_help_toConfirm = gl.sep.isconfirmdata;
                            obj.putToClose();
                            nextCSP(obj, (byte) 2);
                        } else {
                            gl.sep.lastemail = gl.sep.isconfirmdata;
                            obj.putToClose();
                            nextCSP(obj, (byte) 3);
                        }
                    }
                }

                ver = 7;

                // The shared process accepted the login, so the screen moves on to the main game
                // screen (5).
                if (gl.sep.help_pass) {
                    gl.sep.help_pass = false;
                    obj.putToClose();
                    nextCSP(obj, (byte) 5);
                }

                ver = 8;

                // Button 5 opens registration (screen 1) and hides the Google button.
                if (((Button) obj.objectst[5]).chkUp()) {
                    obj.putToClose();
                    nextCSP(obj, (byte) 1);
                    gl.main.esconderBotaoLoginGoogle2();
                    return true;
                }

                // Button 8 only shows string 269 as an alert line.
                if (((Button) obj.objectst[8]).chkUp()) {
                    gl.alertline.add("babab", gl.sml.get(269));
                    return true;
                }

                // Button 7 takes the IP from field 6 and reloads the client. Success or failure is
                // only reported as an alert, and both paths end the frame.
                if (((Button) obj.objectst[7]).chkUp()) {
                    gl.sep.serverIP = ((TextLineEdit) obj.objectst[6]).getText();
                    if (gl.sep.loadclient()) {
                        gl.alertline.add("gaga", "IP Changed");
                        return true;
                    } else {
                        gl.alertline.add("gaga", "Error");
                        return true;
                    }
                }

                // Button 4 opens password recovery (screen 4).
                if (((Button) obj.objectst[4]).chkUp()) {
                    obj.putToClose();
                    nextCSP(obj, (byte) 4);
                    gl.main.esconderBotaoLoginGoogle2();
                    return true;
                }

                // Flips the remember-credentials option and saves the configuration right away.
                if (((Button) obj.objectst[2]).chkUp()) {
                    gl.sep.saveemailsenha = !gl.sep.saveemailsenha;
                    gl.sep.saveConfig();
                    return true;
                }

                // Login button. It hides the Google button, may clear auth, saves the
                // configuration, then checks the fields before queuing the request.
                if (((Button) obj.objectst[3]).chkUp()) {

                    gl.main.esconderBotaoLoginGoogle2();

                    // auth is cleared only when more than 1000 has passed on timerstauth. A second
                    // press inside that window keeps the current auth.
                    if (timerstauth.get() > 1000) {
                        gl.sep.auth = "";
                        timerstauth.play();
                    }
                    gl.sep.saveConfig();

                    // entrar

                    String email_login = ((TextLineEdit) obj.objectst[0]).getText();
                    String senha_email = ((TextLineEdit) obj.objectst[1]).getText();

                    // Checks run in order and the first failure shows its message and stops. An
                    // empty or invalid email gives 208, and a password under 8 characters or
                    // rejected by chksenha gives 209.
                    if (email_login.length() == 0 || !Mult.chkemail(email_login)) {
                        gl.alertline.add("abc", gl.sml.get(208));
                        return true;
                    }
                    if (senha_email.length() < 8 || !Mult.chksenha(senha_email)) {
                        gl.alertline.add("abc", gl.sml.get(209));
                        return true;
                    }

                    // Request format "okL" + email + "#" + password + "ok". For example, email x
                    // and password secret12 give "okLx#secret12ok".
                    gl.sep.msgS.add("okL" + email_login + "#" + senha_email + "ok");

                }
                // Reached whether or not a button was handled, so the login screen never falls
                // through to the other screens.
                return true;
            }

            // REGISTRAR
            if (obj.IDS == 1) {

                // Registration runs the shared process before drawing, unlike screens 2 to 4,
                // which draw first.
                gl.sep.run();

                ((TextLineEdit) obj.objectst[0]).print();
                ((TextLineEdit) obj.objectst[1]).print();
                ((TextLineEdit) obj.objectst[2]).print();
                ((TextLineEdit) obj.objectst[3]).print();
                ((TextLineEdit) obj.objectst[4]).print();
                ((Button) obj.objectst[5]).print();
                ((Button) obj.objectst[6]).print();

                ((Text) obj.objectsv[1]).print();
                ((Image) obj.objectsv[0]).print();

                // Registration was accepted, so the screen goes to confirmation (2). The pending
                // data is stored in isconfirmdata and saved, which lets the login screen route
                // back to screen 2 while confirmTypeTrade is 0.
                if (gl.sep.help_pass) {
                    gl.sep.help_pass = false;
                    obj.putToClose();
                    nextCSP(obj, (byte) 2);
                    gl.sep.isconfirmdata = gl.sep.data_help_toConfirm;
                    gl.sep.saveConfig();
                }

                // A second flag from the shared process sends registration back to login.
                if (gl.sep.help_pass2) {
                    gl.sep.help_pass2 = false;
                    obj.putToClose();
                    nextCSP(obj, (byte) 0);
                }

                // Button 5 returns to login without sending anything.
                if (((Button) obj.objectst[5]).chkUp()) {
                    obj.putToClose();
                    nextCSP(obj, (byte) 0);
                    return true;
                }

                // registrar
                if (((Button) obj.objectst[6]).chkUp()) {

                    // Fields 0 to 4 are email, password, repeated password, name and the typed
                    // code.
                    String email_register = ((TextLineEdit) obj.objectst[0]).getText();
                    String senha_register = ((TextLineEdit) obj.objectst[1]).getText();
                    String senha_register_repetir = ((TextLineEdit) obj.objectst[2]).getText();
                    String nome_register = ((TextLineEdit) obj.objectst[3]).getText();
                    String codigo_convite = ((TextLineEdit) obj.objectst[4]).getText();
                    // The captcha shown in text object 1. The typed code must match it exactly,
                    // including case.
                    String captcha = ((Text) obj.objectsv[1]).text;

                    // Each check shows its own message (208 to 212) and stops at the first
                    // failure, so only one alert appears per press.
                    if (email_register.length() == 0 || !Mult.chkemail(email_register)) {
                        gl.alertline.add("abc", gl.sml.get(208));
                        return true;
                    }

                    if (senha_register.length() < 8 || !Mult.chksenha(senha_register)) {
                        gl.alertline.add("abc", gl.sml.get(209));
                        return true;
                    }

                    // The repeated password must be at least 8 characters and equal to the first,
                    // otherwise message 210 is shown.
                    if (senha_register_repetir.length() < 8 || !senha_register.equals(senha_register_repetir)) {
                        gl.alertline.add("abc", gl.sml.get(210));
                        return true;
                    }

                    // Names must be at least 4 characters, pass chknome and contain no forbidden
                    // word, otherwise message 211 is shown.
                    if (nome_register.length() < 4 || !Mult.chknome(nome_register) || Mult.containsForbiddenWord(nome_register)) {
                        gl.alertline.add("abc", gl.sml.get(211));
                        return true;
                    }

                    // An empty code, an empty captcha or a mismatch all give message 212.
                    if (codigo_convite.length() == 0 || captcha.length() == 0 || !codigo_convite.equals(captcha)) {
                        gl.alertline.add("abc", gl.sml.get(212));
                        return true;
                    }

                    // Registration payload "email#password#name". For example, x, secret12 and
                    // abcd give "x#secret12#abcd".
                    String data = email_register + "#" + senha_register + "#" + nome_register;

                    // Kept so the confirmation screen can append the code to the same payload.
                    gl.sep.data_help_toConfirm = data;

                    gl.sep.msgS.add("okC" + data + "ok");
                    // The email and password are held in aplyinge and aplyings so they can be
                    // copied into the saved credentials once the account is confirmed.
                    gl.sep.aplyinge = email_register;
                    gl.sep.aplyings = senha_register;
                    return true;
                }

                return true;
            }

            // CONFIRMAR CONTA REGISTRO
            if (obj.IDS == 2) {

                ((TextLineEdit) obj.objectst[0]).print();
                ((Button) obj.objectst[1]).print();
                ((Button) obj.objectst[2]).print();

                // Confirmation draws first and then runs the shared process.
                gl.sep.run();

                // The account was confirmed, so the screen returns to login with the registered
                // email and password placed in savedemail and savedsenha.
                if (gl.sep.help_pass) {
                    gl.sep.help_pass = false;
                    obj.putToClose();
                    nextCSP(obj, (byte) 0);
                    gl.sep.savedemail = gl.sep.aplyinge;
                    gl.sep.savedsenha = gl.sep.aplyings;
                }

                // Button 1 sends the code. It needs at least 3 characters, otherwise message 215
                // is shown.
                if (((Button) obj.objectst[1]).chkUp()) {

                    String codigo = ((TextLineEdit) obj.objectst[0]).getText();

                    if (codigo.length() < 3) {
                        gl.alertline.add("abc", gl.sml.get(215));
                        return true;
                    }

                    // Format "okF" + payload + "#" + code + "ok". For example,
                    // "okFx#secret12#abcd#123456ok".
                    gl.sep.msgS.add("okF" + gl.sep.data_help_toConfirm + "#" + codigo + "ok");
                    return true;
                }

                // Button 2 goes back to registration (1). isconfirmdata is set to "null", which is
                // 4 characters, so the login check stops resuming confirmation, and the change is
                // saved.
                if (((Button) obj.objectst[2]).chkUp()) {
                    obj.putToClose();
                    nextCSP(obj, (byte) 1);
                    gl.sep.isconfirmdata = "null";
                    gl.sep.saveConfig();
                }

                return true;
            }

            // NOVA SENHA
            if (obj.IDS == 3) {

                ((TextLineEdit) obj.objectst[0]).print();
                ((TextLineEdit) obj.objectst[1]).print();
                ((TextLineEdit) obj.objectst[2]).print();
                ((Button) obj.objectst[3]).print();
                ((Button) obj.objectst[4]).print();

                // Runs the shared process after the new-password widgets are drawn.
                gl.sep.run();

                // The password change was accepted, so the new credentials are copied over. The
                // pending state is cleared ("null", type 0) and saved before returning to login.
                if (gl.sep.help_pass) {
                    gl.sep.help_pass = false;
                    obj.putToClose();
                    nextCSP(obj, (byte) 0);
                    gl.sep.savedemail = gl.sep.aplyinge;
                    gl.sep.savedsenha = gl.sep.aplyings;
                    gl.sep.isconfirmdata = "null";
                    gl.sep.confirmTypeTrade = 0;
                    gl.sep.saveConfig();
                }

                // Button 3 submits the change. The email is not typed here; it comes from
                // lastemail, which the recovery screen or the login resume path set.
                if (((Button) obj.objectst[3]).chkUp()) {

                    String email = gl.sep.lastemail;
                    String codigo = ((TextLineEdit) obj.objectst[0]).getText();
                    String senha = ((TextLineEdit) obj.objectst[1]).getText();
                    String senha_repetir = ((TextLineEdit) obj.objectst[2]).getText();

                    if (email.length() == 0 || !Mult.chkemail(email)) {
                        gl.alertline.add("abc", gl.sml.get(208));
                        return true;
                    }

                    // The code must be exactly 6 characters here, while screen 2 accepts any code
                    // of 3 or more.
                    if (codigo.length() != 6) {
                        gl.alertline.add("abc", gl.sml.get(215));
                        return true;
                    }

                    if (senha.length() < 8 || !Mult.chksenha(senha)) {
                        gl.alertline.add("abc", gl.sml.get(209));
                        return true;
                    }

                    if (senha_repetir.length() < 8 || !senha.equals(senha_repetir)) {
                        gl.alertline.add("abc", gl.sml.get(210));
                        return true;
                    }

                    // Format "okR" + email + "#" + password + "#" + code + "ok". The upper-case R
                    // tells it apart from the recovery request "okr".
                    gl.sep.msgS.add("okR" + email + "#" + senha + "#" + codigo + "ok");
                    gl.sep.aplyinge = email;
                    gl.sep.aplyings = senha;
                    return true;
                }

                // Button 4 cancels. It clears the pending state, saves it and returns to login.
                if (((Button) obj.objectst[4]).chkUp()) {
                    obj.putToClose();
                    nextCSP(obj, (byte) 0);
                    gl.sep.isconfirmdata = "null";
                    gl.sep.confirmTypeTrade = 0;
                    gl.sep.saveConfig();
                }

                return true;
            }

            // RECUPERAR SENHA
            if (obj.IDS == 4) {

                ((TextLineEdit) obj.objectst[0]).print();
                ((Button) obj.objectst[1]).print();
                ((Button) obj.objectst[2]).print();

                // Runs the shared process after the recovery widgets are drawn.
                gl.sep.run();

                // The recovery request was accepted, so the screen goes to new password (3). The
                // email is stored as isconfirmdata with confirmTypeTrade 1, so a later login also
                // resumes at screen 3.
                if (gl.sep.help_pass) {
                    gl.sep.help_pass = false;
                    obj.putToClose();
                    nextCSP(obj, (byte) 3);

                    gl.sep.isconfirmdata = ((TextLineEdit) obj.objectst[0]).getText();
                    gl.sep.confirmTypeTrade = 1;
                    gl.sep.saveConfig();
                }

                // Button 1 requests a recovery code for the typed email. An empty or invalid email
                // gives message 208.
                if (((Button) obj.objectst[1]).chkUp()) {

                    String confirmaid = ((TextLineEdit) obj.objectst[0]).getText();

                    // validar confirmai id
                    if (confirmaid.length() == 0 || !Mult.chkemail(confirmaid)) {
                        gl.alertline.add("abc", gl.sml.get(208));
                        return true;
                    }

                    // caso Ok
                    gl.sep.lastemail = confirmaid;

                    // enviar mensagem
                    gl.sep.msgS.add("okr" + confirmaid + "ok");
                    // Only queues the request. The switch to screen 3 waits for help_pass from the
                    // shared process.
                    return true;
                }

                // Button 2 cancels recovery. It clears the pending state and saves it before
                // returning to login.
                if (((Button) obj.objectst[2]).chkUp()) {
                    obj.putToClose();
                    nextCSP(obj, (byte) 0);
                    gl.sep.isconfirmdata = "null";
                    gl.sep.confirmTypeTrade = 0;
                    gl.sep.saveConfig();
                }

                return true;
            }

            // Menu Principal ( Editando... )
            if (obj.IDS == 5) {

                // Slot 0 of the main screen is always the ratio control used for type 0 movement.
                RatioControl ratioControl = (RatioControl) obj.objectst[0];

                // A reset request from the control restarts the 20-frame window below.
                if (ratioControl.reset) {
                    ratioControl.reset = false;
                    reset = 0;
                }

                // During the first 20 frames, the NPC box flag and the tap-up state are forced
                // off. For example, after a reset the counter runs from 0 to 20 and the clearing
                // stops.
                if (reset < 20) {
                    reset++;
                    gl.sep.isboxnpc = false;
                    gl.cep.tapUpScreen = 0;
                }

                // Shared process step for the main screen. It runs before anything is drawn.
                gl.sep.run();

                // Logo Server
                if (gl.sep.showmenus && gl.sep.backgroundAndInMeio) {
                    ((Image) obj.objectsv[0]).print();
                }

                // Image 1 shows whenever the menus are shown. Image 0 also requires
                // backgroundAndInMeio.
                if (gl.sep.showmenus) {
                    ((Image) obj.objectsv[1]).print();
                }

                // Boxes and chat are printed before the menu button and the controls.
                gl.sep.printBoxs();

                gl.sep.printChat();

                // botao menu principal
                ((Button) obj.objectst[1]).print();

                // While the menus are shown, the chat input (7), send (8), chat list (9) and close
                // chat (11) have block 0 and are drawn. When hidden, they get block 1 and are not
                // drawn.
                if (gl.sep.showmenus) {

                    ((TextLineEdit) obj.objectst[7]).block = 0;
                    ((Button) obj.objectst[8]).block = 0;
                    ((Button) obj.objectst[9]).block = 0;
                    ((Button) obj.objectst[11]).block = 0;

                    ((TextLineEdit) obj.objectst[7]).print();
                    ((Button) obj.objectst[8]).print();
                    ((Button) obj.objectst[9]).print();
                    ((Button) obj.objectst[11]).print();

                } else {

                    ((TextLineEdit) obj.objectst[7]).block = 1;
                    ((Button) obj.objectst[8]).block = 1;
                    ((Button) obj.objectst[9]).block = 1;
                    ((Button) obj.objectst[11]).block = 1;
                }

                // Control type 1 uses four direction buttons and blocks the ratio control. Type 0
                // hides the buttons and uses the ratio control.
                if (typeControl == 1) {
                    // Only the ratio control is drawn for type 0. For type 1, only the four
                    // direction buttons are drawn.
                    ratioControl.block = 1;
                    ((Button) obj.objectst[14]).block = 0;
                    ((Button) obj.objectst[15]).block = 0;
                    ((Button) obj.objectst[16]).block = 0;
                    ((Button) obj.objectst[17]).block = 0;
                    ((Button) obj.objectst[14]).print();
                    ((Button) obj.objectst[15]).print();
                    ((Button) obj.objectst[16]).print();
                    ((Button) obj.objectst[17]).print();
                } else {
                    ratioControl.block = 0;
                    ((Button) obj.objectst[14]).block = 1;
                    ((Button) obj.objectst[15]).block = 1;
                    ((Button) obj.objectst[16]).block = 1;
                    ((Button) obj.objectst[17]).block = 1;
                    ratioControl.print();
                }

                // Button 18 is checked after the controls are drawn, so a toggle changes which
                // control is drawn from the next frame on. The key selection below already uses
                // the new type in this frame.
                if (((Button) obj.objectst[18]).chkUp()) {
                    // trocar
                    if (typeControl == 1) {
                        typeControl = 0;

                    } else {
                        typeControl = 1;

                    }
                }

                ((Button) obj.objectst[18]).print();

                // While the chat list is open, the list menu (10), the new-chat name field (12)
                // and its create button (13) have block 0 and are drawn.
                if (gl.sep.showChats) {

                    ((MenuButton) obj.objectst[10]).block(0);
                    ((TextLineEdit) obj.objectst[12]).block = 0;
                    ((Button) obj.objectst[13]).block = 0;

                    ((MenuButton) obj.objectst[10]).print();
                    ((TextLineEdit) obj.objectst[12]).print();
                    ((Button) obj.objectst[13]).print();

                    // A new chat name must be at least 4 characters, pass chknome and contain no
                    // forbidden word, otherwise message 232 is shown. On success the new last chat
                    // becomes current and the list closes with its page reset to 0.
                    if (((Button) obj.objectst[13]).chkUp()) {

                        // text
                        String text = ((TextLineEdit) obj.objectst[12]).getText();

                        // validar text
                        if (text.length() < 4 || !Mult.chknome(text) || Mult.containsForbiddenWord(text)) {
                            gl.alertline.add("abc", gl.sml.get(232));
                        } else {
                            gl.sep.addnewchat(text);
                            gl.sep.currentTlp = gl.sep.chats.size() - 1;
                            gl.sep.updateTextTlp = true;
                            gl.sep.showChats = false;
                            gl.sep.menu_currentTlp = 0;
                        }
                    }

                    // Entry slots 0 to 6 are chats, and slots 7 and 8 are the "<" and ">" arrows.
                    // A slot is used only when the chat it shows exists.
                    for (int i = 0; i < 7; i++) {

                        // The slot index is added to the page offset. For example, with
                        // menu_currentTlp 2, slot 3 selects chat 5, but only when there are more
                        // than 5 chats.
                        if (((MenuButton) obj.objectst[10]).chkUp(i)) {
                            if (gl.sep.menu_currentTlp + i < gl.sep.chats.size()) {
                                gl.sep.currentTlp = gl.sep.menu_currentTlp + i;
                                gl.sep.updateTextTlp = true;
                                gl.sep.showChats = false;
                                gl.sep.menu_currentTlp = 0;
                            }
                        }

                    }

                    // the list is rebuilt only when "<" or ">" actually moved it
                    boolean navChats = false;

                    // check <
                    if (((MenuButton) obj.objectst[10]).chkUp(7) && gl.sep.menu_currentTlp > 0) {
                        // "<" needs an offset above 0. ">" is allowed while the offset is below
                        // chats.size(), so the offset ranges from 0 to chats.size().
                        gl.sep.menu_currentTlp--;
                        navChats = true;
                    } else if (((MenuButton) obj.objectst[10]).chkUp(8) && gl.sep.menu_currentTlp < gl.sep.chats.size()) {
                        gl.sep.menu_currentTlp++;
                        navChats = true;
                    }

                    // The old menu is closed and a new one is registered in slot 10 with the first
                    // seven entries of getArrayChats plus the two arrows. That array needs at
                    // least 7 entries.
                    if (navChats) {

                        ((MenuButton) obj.objectst[10]).close();

                        MenuButton mb = new MenuButton();

                        String[] it_nav_list = gl.sep.getArrayChats();

                        mb.create(gl, new String[]{
                            it_nav_list[0], it_nav_list[1], it_nav_list[2], it_nav_list[3], it_nav_list[4], it_nav_list[5], it_nav_list[6], "<", ">"
                        }, gl.percentPosX(44), gl.percentPosY(80), gl.percentSizeW(15), gl.percentSizeH(8), gl.BUTTON_MOVE_DOWN);
                        obj.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_MBUTTON, 10, mb);
                    }

                } else {
                    ((MenuButton) obj.objectst[10]).block(1);
                    ((TextLineEdit) obj.objectst[12]).block = 1;
                    ((Button) obj.objectst[13]).block = 1;
                }

                // In edit mode the rect-select (2), object list (3) and select-mode (5) buttons
                // have block 0. Exit (6) gets block 1, so it only works outside editing.
                if (gl.sep.editing) {

                    ((Button) obj.objectst[2]).block = 0;
                    ((Button) obj.objectst[3]).block = 0;
                    ((Button) obj.objectst[5]).block = 0;
                    ((Button) obj.objectst[6]).block = 1;

                    ((Button) obj.objectst[2]).print();
                    ((Button) obj.objectst[3]).print();
                    ((Button) obj.objectst[5]).print();

                    // While the object list is open, slots 0 to 6 choose object currentEdit + i,
                    // if it exists, as currentEditID and close the list.
                    if (gl.sep.showCurrent) {

                        ((MenuButton) obj.objectst[4]).block(0);
                        ((MenuButton) obj.objectst[4]).print();

                        for (int i = 0; i < 7; i++) {
                            if ((gl.sep.currentEdit + i) < gl.sep.objects.size()) {
                                if (((MenuButton) obj.objectst[4]).chkUp(i)) {
                                    gl.sep.currentEditID = gl.sep.currentEdit + i;
                                    gl.sep.showCurrent = false;
                                }
                            }
                        }

                        // bt <
                        if (((MenuButton) obj.objectst[4]).chkUp(7)) {

                            // A released "<" steps back one page of 7, stopping at 0. For example,
                            // 5 - 7 = -2 becomes 0.
                            gl.sep.currentEdit -= 7;
                            if (gl.sep.currentEdit < 0) {
                                gl.sep.currentEdit = 0;
                            }
                            updtmenu = true;
                            coldown.stop();

                        } else if (((MenuButton) obj.objectst[4]).chkUp(8)) {
                            // ">" advances only if a full step stays inside the list. For example,
                            // with 10 objects, 0 becomes 7, but at 7 the sum 14 is not below 10,
                            // so it stays.
                            if ((gl.sep.currentEdit + 7) < gl.sep.objects.size()) {
                                gl.sep.currentEdit += 7;
                            }
                            updtmenu = true;
                            coldown.stop();

                        } else if (((MenuButton) obj.objectst[4]).chkDown(7)) {

                            // While an arrow is held, the cooldown starts and a step fires once it
                            // reads more than 90. Stopping it lets the next frame start a new
                            // interval, so the page keeps repeating while the arrow is held.
                            if (!coldown.isPlay()) {
                                coldown.play();
                            }

                            if (coldown.get() > 90) {
                                gl.sep.currentEdit -= 7;
                                if (gl.sep.currentEdit < 0) {
                                    gl.sep.currentEdit = 0;
                                }
                                updtmenu = true;
                                coldown.stop();
                            }

                        } else if (((MenuButton) obj.objectst[4]).chkDown(8)) {

                            if (!coldown.isPlay()) {
                                coldown.play();
                            }

                            if (coldown.get() > 90) {
                                if ((gl.sep.currentEdit + 7) < gl.sep.objects.size()) {
                                    gl.sep.currentEdit += 7;
                                }
                                updtmenu = true;
                                coldown.stop();
                            }

                        }

                        // The list is rebuilt in place with create_exc using seven labels from
                        // getObjectsFromArray. No arrow labels are passed here, unlike the chat
                        // menu.
                        if (updtmenu) {

                            updtmenu = false;

                            // atualizar
                            String[] STRA = gl.sep.getObjectsFromArray();
                            ((MenuButton) obj.objectst[4]).create_exc(gl,
                                    new String[]{
                                        STRA[0], STRA[1], STRA[2],
                                        STRA[3], STRA[4], STRA[5],
                                        STRA[6]
                                    }, gl.percentPosX(44), gl.percentPosY(80), gl.percentSizeW(15), gl.percentSizeH(8), gl.BUTTON_MOVE_DOWN);

                        }

                    } else {
                        ((MenuButton) obj.objectst[4]).block(1);
                    }

                } else {

                    ((Button) obj.objectst[2]).block = 1;
                    ((Button) obj.objectst[3]).block = 1;
                    ((MenuButton) obj.objectst[4]).block(1);

                    ((Button) obj.objectst[5]).block = 1;
                    ((Button) obj.objectst[6]).block = 1;
                }

                // With the direction buttons, the first of 14, 15, 16, 17 that is in motion sets
                // keyid "1" to "4". If none is in motion, keyid is "0".
                if (typeControl == 1) {

                    ((Button) obj.objectst[14]).applyMotion = true;
                    ((Button) obj.objectst[15]).applyMotion = true;
                    ((Button) obj.objectst[16]).applyMotion = true;
                    ((Button) obj.objectst[17]).applyMotion = true;

                    if (((Button) obj.objectst[14]).ismotion) {
                        gl.sep.keyid = "1";
                    } else if (((Button) obj.objectst[15]).ismotion) {
                        gl.sep.keyid = "2";
                    } else if (((Button) obj.objectst[16]).ismotion) {
                        gl.sep.keyid = "3";
                    } else if (((Button) obj.objectst[17]).ismotion) {
                        gl.sep.keyid = "4";
                    } else {
                        gl.sep.keyid = "0";
                    }

                } else // auto mova
                if (!ratioControl.moving()) {
                    // A ratio control at rest sends key "0".
                    gl.sep.keyid = "0";
                } else if (typeControl == 0) {

                    // The axis whose calclen measure from 50 is larger decides, and a tie goes to
                    // the vertical axis. For example, if x wins and movex is 20, the key is "1";
                    // if y wins and movey is 70, the key is "4".
                    if ((float) Mult.calclen(50.0, ratioControl.movex()) > (float) Mult.calclen(50.0, ratioControl.movey())) {
                        if (ratioControl.movex() < 50) {
                            gl.sep.keyid = "1";
                        } else {
                            gl.sep.keyid = "2";
                        }
                    } else {
                        if (ratioControl.movey() < 50) {
                            gl.sep.keyid = "3";
                        } else {
                            gl.sep.keyid = "4";
                        }
                    }
                }

                // An empty auth ends the session view and returns to login. This check runs after
                // movement and before any button is handled.
                if (gl.sep.auth.length() == 0) {
                    obj.putToClose();
                    nextCSP(obj, (byte) 0);
                    return true;
                }

                // lista de objetos
                if (((Button) obj.objectst[3]).chkUp()) {
                    gl.sep.showCurrent = !gl.sep.showCurrent;
                    return true;
                }

                // eexit
                if (((Button) obj.objectst[6]).chkUp()) {
                    // Button 6 sends "S" through applyping.
                    gl.sep.applyping("S");
                    return true;
                }

                // chats
                if (((Button) obj.objectst[9]).chkUp()) {

                    // Opening the chat list drops any pending object list rebuild and builds a
                    // fresh chat menu in slot 10, the same way as the arrow navigation.
                    updtmenu = false;

                    gl.sep.showChats = true;

                    ((MenuButton) obj.objectst[10]).close();

                    MenuButton mb = new MenuButton();

                    String[] it_nav_list = gl.sep.getArrayChats();

                    mb.create(gl, new String[]{
                        it_nav_list[0], it_nav_list[1], it_nav_list[2], it_nav_list[3], it_nav_list[4], it_nav_list[5], it_nav_list[6], "<", ">"
                    }, gl.percentPosX(44), gl.percentPosY(80), gl.percentSizeW(15), gl.percentSizeH(8), gl.BUTTON_MOVE_DOWN);
                    obj.addObject(gl.TYPE_OBJECT_TOUCH, gl.TYPE_CLASS_MBUTTON, 10, mb);

                    return true;
                }

                // fechar chat
                if (((Button) obj.objectst[11]).chkUp()) {
                    // Button 11 closes the current chat through the shared process.
                    gl.sep.closeActualChat();
                    return true;
                }

                // enviar mensagem
                if (((Button) obj.objectst[8]).chkUp()) {

                    // The typed message is cleaned before it is sent.
                    String text = ((TextLineEdit) obj.objectst[7]).getText();

                    // Normalizar e remover acentos
                    text = Normalizer.normalize(text, Normalizer.Form.NFD);
                    // NFD splits accented letters into a base letter plus combining marks, and
                    // removing the marks leaves the base letter. For example, "ação" becomes
                    // "acao".
                    text = text.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                    // Remover caracteres especiais indesejados
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        // Permitir letras, números, espaços e certos símbolos
                        if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 @.-+$[]{}()<>_#?!;:*".indexOf(c) != -1) {
                            // Only characters in the whitelist are kept. Anything else, such as
                            // quotes, commas or line breaks, is dropped.
                            sb.append(c);
                        }
                    }

                    text = sb.toString();

                    // A message that is empty after filtering is not sent, and the field is left
                    // as it is.
                    if (text == null || text.length() == 0) {
                        return true;
                    }

                    // Messages longer than 64 characters after filtering are dropped without an
                    // alert, and the field is not cleared.
                    if (text.length() > 64) {
                        return true;
                    }

                    // Sent as "H" + current chat title + "#" + text. For example, title t and text
                    // hi give "Ht#hi". An out-of-range currentTlp throws and ends up in the catch
                    // below.
                    gl.sep.applyping("H" + gl.sep.chats.get(gl.sep.currentTlp).title + "#" + text);
                    ((TextLineEdit) obj.objectst[7]).updateText("");
                    return true;

                }

                // menu principal
                if (((Button) obj.objectst[1]).chkUp()) {
                    // Editing follows the menu visibility. Rect-select mode is reset to 2, and
                    // button 2 is rebuilt with the matching "off" label.
                    gl.sep.showmenus = !gl.sep.showmenus;
                    gl.sep.editing = gl.sep.showmenus;
                    // reset
                    gl.sep.addOrErase = 2;
                    ((Button) obj.objectst[2]).close();
                    // The button x is the right edge minus three times the average of 10% width
                    // and 10% height, minus its own 6% width, at 50% height.
                    float wh = (gl.percentSizeW(10) + gl.percentSizeH(10)) * 0.5f;
                    wh *= 3;
                    Button button = new Button(gl);
                    button.fast(gl.defaultButtonStyle, "off", -1, 16, gl.percentPosX(100) - wh - gl.percentSizeW(6), gl.percentPosY(50), gl.percentSizeW(6), gl.percentSizeH(14));
                    obj.objectst[2] = button;
                    return true;
                }

                // troca de funçao de select (add, erase, off/view)
                if (((Button) obj.objectst[5]).chkUp()) {

                    ((Button) obj.objectst[5]).close();
                    // The select mode cycles 0 → 1 → 2 → 0, and button 5 is rebuilt at 35% height
                    // with a label for the new value: 0 ersTile, 1 ersObj, 2 ersFloat.
                    gl.sep.eraseView++;
                    if (gl.sep.eraseView > 2) {
                        gl.sep.eraseView = 0;
                    }
                    float wh = (gl.percentSizeW(10) + gl.percentSizeH(10)) * 0.5f;

                    wh *= 3;

                    if (gl.sep.eraseView == 1) {
                        Button button = new Button(gl);
                        button.fast(gl.defaultButtonStyle, "ersObj", -1, 16, gl.percentPosX(100) - wh - gl.percentSizeW(6), gl.percentPosY(35), gl.percentSizeW(6), gl.percentSizeH(14));
                        obj.objectst[5] = button;
                        return true;
                    } else if (gl.sep.eraseView == 0) {
                        Button button = new Button(gl);
                        button.fast(gl.defaultButtonStyle, "ersTile", -1, 16, gl.percentPosX(100) - wh - gl.percentSizeW(6), gl.percentPosY(35), gl.percentSizeW(6), gl.percentSizeH(14));
                        obj.objectst[5] = button;
                        return true;
                    } else if (gl.sep.eraseView == 2) {
                        Button button = new Button(gl);
                        button.fast(gl.defaultButtonStyle, "ersFloat", -1, 16, gl.percentPosX(100) - wh - gl.percentSizeW(6), gl.percentPosY(35), gl.percentSizeW(6), gl.percentSizeH(14));
                        obj.objectst[5] = button;
                        return true;
                    }

                    return true;
                }

                // troca de 3 opçoes de rect select (onoff, add, erase)
                if (((Button) obj.objectst[2]).chkUp()) {

                    ((Button) obj.objectst[2]).close();
                    // The rect-select mode cycles 0 → 1 → 2 → 0, and button 2 is rebuilt with the
                    // label for the new value: 0 erase, 1 add, 2 off.
                    gl.sep.addOrErase++;
                    if (gl.sep.addOrErase > 2) {
                        gl.sep.addOrErase = 0;
                    }
                    float wh = (gl.percentSizeW(10) + gl.percentSizeH(10)) * 0.5f;
                    wh *= 3;

                    if (gl.sep.addOrErase == 1) {
                        Button button = new Button(gl);
                        button.fast(gl.defaultButtonStyle, "add", -1, 16, gl.percentPosX(100) - wh - gl.percentSizeW(6), gl.percentPosY(50), gl.percentSizeW(6), gl.percentSizeH(14));
                        obj.objectst[2] = button;
                        return true;
                    } else if (gl.sep.addOrErase == 0) {
                        Button button = new Button(gl);
                        button.fast(gl.defaultButtonStyle, "erase", -1, 16, gl.percentPosX(100) - wh - gl.percentSizeW(6), gl.percentPosY(50), gl.percentSizeW(6), gl.percentSizeH(14));
                        obj.objectst[2] = button;
                        return true;
                    } else if (gl.sep.addOrErase == 2) {
                        Button button = new Button(gl);
                        button.fast(gl.defaultButtonStyle, "off", -1, 16, gl.percentPosX(100) - wh - gl.percentSizeW(6), gl.percentPosY(50), gl.percentSizeW(6), gl.percentSizeH(14));
                        obj.objectst[2] = button;
                        return true;
                    }

                    return true;
                }

                ((Button) obj.objectst[3]).chkUp();
                return true;
            }

            // Screen 6 draws nothing itself. Option 0 closes it and goes to login, while option 1
            // only closes it.
            if (obj.IDS == 6) {

                if (((MenuButton) obj.objectst[0]).chkUp(0)) {
                    obj.putToClose();
                    nextCSP(obj, (byte) 0);
                    return true;
                } else if (((MenuButton) obj.objectst[0]).chkUp(1)) {
                    obj.putToClose();
                    return true;
                }
            }

            // Any other IDS value does nothing.
            return true;
        } catch (Exception e) {
            // Logs the screen id and progress marker and returns true, so an exception never
            // leaves this method.
            Mult.print(gl.context, "Error in CSPRunning(ids:" + String.valueOf(obj.IDS) + ", ver:" + String.valueOf(ver) + "): " + e.toString());
            return true;
        }
    }

    /**
     * True as soon as any ASCII letter or digit is found. For example, "--a" gives true, while
     * "--" and the empty string give false.
     */
    boolean chkValidStr(String str) {
        for (int i = 0; i < str.length(); i++) {
            if ((str.charAt(i) >= 'a' && str.charAt(i) <= 'z') || (str.charAt(i) >= 'A' && str.charAt(i) <= 'Z') || (str.charAt(i) >= '0' && str.charAt(i) <= '9')) {
                return true;
            }
        }
        return false;
    }

    // add Process
    public void addCSP(byte id) {
        // Adds a screen process through the shared controller without a wait time.
        gl.cep.addCSP(id);
    }

    /**
     * The wait time comes first here, but gl.cep.addCSP receives it after the id.
     */
    public void addCSP(int waitTime, byte id) {
        gl.cep.addCSP(id, waitTime);
    }

    /**
     * Moves the given process to screen ida. The callers above always call putToClose on it first.
     */
    public void nextCSP(ClientScreenProcess csp,byte ida) {
        csp.next(ida);
    }

    // events
    public boolean onTouchDown(byte id, float x, float y) {
        // Touch input is not handled here. The result of gl.sep.onTouchDown is returned unchanged.
        return gl.sep.onTouchDown(id, x, y);
    }

    /**
     * Motion events are forwarded unchanged to the shared process.
     */
    public void onTouchMotion(byte id, float x, float y) {
        gl.sep.onTouchMotion(id, x, y);
    }

    /**
     * Release events are forwarded unchanged to the shared process.
     */
    public void onTouchUp(byte id, float x, float y) {
        gl.sep.onTouchUp(id, x, y);
    }
}

/*
 * Drives the lemonade game's menus as one state machine kept in the byte field state: the timed
 * splash, the main menu and its sub-screens, and the in-game screens for supplies, recipe, price
 * and advertising, locations and equipment, stats and daily results. setState is the only place
 * that writes state. It resets the cursor, sets option counts, working copies and soft key labels,
 * loads any text the new screen needs and calls fillScreen. onMenuSelect marks arrows, spinner
 * buttons and soft keys as held without changing screens, while onSelect clears those marks, edits
 * working copies or LemonadeGame fields and picks the next state. onTick ends the splash when its
 * timer fires and rebuilds the soft key labels on each tick, and render draws whatever state names
 * from game2 and the working copies.
 */
package unnamed;

import com.ralraren.games.lemonade.LemonadeApp;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu screen.
 * <p/>
 * Shows the splash screen for a few seconds using an internal timer, then
 * the main menu with the save slot, sound, help, about and exit screens,
 * and the in-game menus for supplies, recipe, price, upgrades, stats and
 * the results of the day.
 */
public final class GameMenuScreen extends BaseCanvas {

    /**
     * Main menu.
     */
    private static final byte STATE_MAIN = 0;

    /**
     * Help screen.
     */
    private static final byte STATE_HELP = 1;

    /**
     * Sound settings screen.
     */
    private static final byte STATE_SOUND = 2;

    /**
     * New game / load game slots.
     */
    private static final byte STATE_SLOTS = 4;

    /**
     * In-game menu.
     */
    private static final byte STATE_GAME_MENU = 6;

    /**
     * Supplies purchase screen.
     */
    private static final byte STATE_SUPPLIES = 7;

    /**
     * Recipe screen.
     */
    private static final byte STATE_RECIPE = 8;

    /**
     * Price and advertising screen.
     */
    private static final byte STATE_PRICE = 9;

    /**
     * Location and equipment screen.
     */
    private static final byte STATE_UPGRADES = 10;

    /**
     * Stats screen.
     */
    private static final byte STATE_STATS = 11;

    /**
     * Switches to the game to start the day.
     */
    private static final byte STATE_START_DAY = 12;

    /**
     * Results of the day.
     */
    private static final byte STATE_RESULTS = 13;

    /**
     * About screen with the credits.
     */
    private static final byte STATE_ABOUT = 16;

    /**
     * Message or confirmation dialog.
     */
    private static final byte STATE_DIALOG = 17;

    /**
     * Splash screen, waiting for the timer.
     */
    private static final byte STATE_SPLASH = 18;

    /**
     * Challenge finished.
     */
    private static final byte STATE_CHALLENGE_DONE = 19;

    /**
     * Bankruptcy, game over.
     */
    private static final byte STATE_BANKRUPT = 20;

    /**
     * Exit confirmation.
     */
    private static final byte STATE_EXIT = 22;

    /**
     * Dialog type of a message that only has an "Ok" button.
     */
    private static final byte DIALOG_NOTICE = 14;

    /**
     * The type of the shown dialog; for confirmations this is the state
     * the dialog was opened from.
     */
    private byte dialogType;

    /**
     * Text shown in the dialog.
     */
    private String dialogMessage;

    /**
     * Current screen state.
     */
    private byte state = -1;

    /**
     * Back reference to the application.
     */
    private LemonadeApp app;

    /**
     * Reference to the game core.
     */
    private LemonadeGame game2;

    /**
     * Sprite sheets for arrows used in the menu. There are *four*
     * frames in both the horizontal and vertical directions.
     */
    private SpriteSheet2 hArrowSprite;
    /**
     * Render draws frame arrowFlash[3] (0 or 1) at x 100 for the UP arrow and frame arrowFlash[2]
     * + 2 (2 or 3) at x 122 for the DOWN arrow, so the second frame of each pair shows while that
     * key is marked as held.
     */
    private SpriteSheet2 vArrowSprite;

    /**
     * Current weather symbol.
     */
    private SpriteSheet2 wIconSprite;

    /**
     * Small icons used in the stock listing screen.
     */
    private SpriteSheet2 stockIcons;
    /**
     * Six equal frames from Upgrades.png, picked by upgradeIndex 0 to 5 on the equipment tab.
     */
    private SpriteSheet2 upgradeIcons;
    /**
     * Five equal frames from LocThumbnail.png, picked by locationIndex 0 to 4 on the location tab.
     */
    private SpriteSheet2 locationThumbs;

    /**
     * Left and right soft key labels, changed depending on the menu.
     */
    public String leftLabel;
    /**
     * Both labels are pushed with setLabel by setState and again on each onTick. A null or
     * single-space label is drawn as " " with bit 1 of its flags cleared.
     */
    public String rightLabel;

    /**
     * Set while the left or right soft key is held down.
     */
    public boolean leftPressed;
    /**
     * Set by onMenuSelect for action -9997 and cleared at the start of every onSelect call. While
     * it is set, onTick adds 2 to the right label's flags.
     */
    public boolean rightPressed;

    /** Font used throughout the menu. */
    private BitmapFont font;

    /**
     * Selected offset in the menu.
     */
    private int selected;

    /**
     * Size of the current menu list.
     */
    private int optionCount;

    /**
     * This describe the maximum count of options, if we have more
     * option than what fits in the screen, we provide a way to scroll
     * through the options.
     */
    private int optionCountMax;

    /**
     * Scroll offset. This is used when the {@see #optionCountMax} is higher than
     * {@see #optionCount}. This offset is applied when the menu displays.
     */
    private int scrollOffset;

    /**
     * Set when the splash screen still has to be shown.
     */
    private boolean showSplash = true;

    /**
     * Loaded in loadImages and again when the splash starts. It is set to null on any later focus
     * gain, since only STATE_SPLASH draws it.
     */
    private Image splashImage;

    /**
     * Logo drawn in the header.
     */
    private Image logoImage;

    /**
     * Current offset in the text scrolling menu.
     *
     * If the text is too long to fit on screen this is updated.
     * We provide a way to scroll though the various help items.
     */
    private int textOffset;

    /**
     * Current help screen.
     */
    private int helpPage;

    /**
     * Wrapped pages of the displayed text.
     */
    private Vector textPages;

    /**
     * Title of the displayed text.
     */
    private String titleText;

    /** Reference to the active arrows in the menu. */
    private byte[] arrowFlash = new byte[4];

    /**
     * Set while the right or left key is held on a spinner.
     */
    private boolean rightHeld = false;
    /**
     * Set by onMenuSelect on the recipe and price screens. drawSpinner reads them to shift the
     * focused spinner's minus or plus sign by one pixel, and onSelect clears them once the step
     * has been applied.
     */
    private boolean leftHeld = false;

    /**
     * Count of the tabs (or stock items) selectable at the top of the screen.
     */
    private int tabCount;

    /**
     * Selected tab (or stock item).
     */
    private int tab = 0;

    /**
     * Recipe being edited.
     */
    private byte[] editedRecipe = new byte[3];

    /**
     * Progress in the key sequence 7-5-8-9 on the supplies screen.
     */
    private byte cheatStep = 0;
    /**
     * Set by a key matching the current step. onSelect then advances cheatStep, or resets it when
     * nothing matched.
     */
    private boolean cheatStepMatched = false;

    /**
     * Working copy of game2.price on the price screen.
     */
    private int priceValue;
    /**
     * Working copy of game2.upkeep on the price screen. Both copies are written back only by the
     * left action, so Cancel leaves the game unchanged.
     */
    private int adValue;

    /**
     * Selected equipment.
     */
    private int upgradeIndex = 0;

    /**
     * Selected location.
     */
    private int locationIndex = 0;

    /**
     * Records which save slot the overwrite dialog refers to: false for slot 0, true for slot 1.
     * Confirming the dialog resets that slot with game2.resetGame.
     */
    public boolean deleting2ndSlot;

    /**
     * Loaded by setState for the help screen (key "HT") or the upgrades screen (key "UT"). It is
     * set to null on every real state change, so it holds data only while one of those screens is
     * shown.
     */
    private String[] titleString;
    /**
     * Body texts paired by index with titleString. The current entry is wrapped into textPages
     * whenever the help page or the upgrade changes.
     */
    private String[] bodyString;

    /**
     * Big background image painted behind the menus.
     */
    private Image backgroundImage;

    /**
     * Created with a 2500 ms interval only when a splash is requested, started by
     * setState(STATE_SPLASH) and polled in onTick. Otherwise it stays null, which onTick checks
     * before using it.
     */
    private IntervalTimer splashTimer;

    /**
     * Sound handle of the intro tune. It stays -1 until onFocusChanged loads the tune with sound
     * switched on.
     */
    public int introMusic = -1;
    /**
     * Handle of the end-of-day tune. It is loaded in loadImages and loaded again before each play
     * on the sound and results screens.
     */
    public int endOfDayMusic;

    /**
     * Keeps the shared app, the game core, the font and the stock icon sheet, and creates the
     * splash timer only when splash is true. All images are loaded up front; the splash itself
     * starts later, in onFocusChanged.
     */
    public GameMenuScreen(LemonadeApp app, LemonadeGame game, boolean splash, BitmapFont font, SpriteSheet2 stockIcons) {
        super(app);

        this.app = app;
        game2 = game;
        showSplash = splash;
        this.font = font;
        this.stockIcons = stockIcons;

        if (showSplash) {
            splashTimer = new IntervalTimer(2500);
        }

        loadImages();
    }

    /**
     * Cuts each sheet into equal frames by dividing its width by the frame count: 4 for both arrow
     * sheets, 6 for weather, 5 for location thumbnails and 6 for upgrades. For example, a
     * 120-pixel-wide upgrade strip gives 20-pixel frames. The weather sheet is built only while it
     * is still null.
     */
    private void loadImages() {
        backgroundImage = GameMidlet.loadImage("Background.png");

        Image arrow = GameMidlet.loadImage("HArrow.png");
        Image vArrowImage = GameMidlet.loadImage("VArrow.png");
        hArrowSprite = new SpriteSheet2(arrow, arrow.getWidth() / 4, arrow.getHeight());
        vArrowSprite = new SpriteSheet2(vArrowImage, vArrowImage.getWidth() / 4, vArrowImage.getHeight());

        if (wIconSprite == null) {
            Image weathers = GameMidlet.loadImage("WIcone.png");
            wIconSprite = new SpriteSheet2(weathers, weathers.getWidth() / 6, weathers.getHeight());
        }

        // Opening screen
        logoImage = GameMidlet.loadImage("Logo.png");
        splashImage = GameMidlet.loadImage("Splash.png");

        Image locIcons = GameMidlet.loadImage("LocThumbnail.png");
        locationThumbs = new SpriteSheet2(locIcons, locIcons.getWidth() / 5, locIcons.getHeight());

        Image uIcons = GameMidlet.loadImage("Upgrades.png");
        upgradeIcons = new SpriteSheet2(uIcons, uIcons.getWidth() / 6, uIcons.getHeight());
        // result screen music
        endOfDayMusic = SoundPlayer.instance.load("eod.mid", 2);
    }

    /**
     * Runs the splash once. On the first focus gain with showSplash set, it blanks both labels,
     * clears showSplash and enters STATE_SPLASH, playing the intro tune only when extraFlags[0] is
     * 1, the flag the sound screen toggles. On later focus gains it frees the splash image, resets
     * the cursor and routes by game2.phase: 1 to the results, 2 to bankruptcy, 3 to challenge
     * done. Any other phase keeps the current screen.
     */
    public void onFocusChanged(boolean gotFocus) {
        if (gotFocus) {
            if (showSplash) {
                // Display the splash screen
                splashImage = GameMidlet.loadImage("Splash.png");
                setLabel(0, " ", MenuData.playRect, 0);
                setLabel(1, " ", MenuData.optionsRect, 0);
                // Cleared before setState so this screen object never shows the splash a second
                // time.
                showSplash = false;
                setState(STATE_SPLASH);

                if (game2.extraFlags[0] == 1) {
                    introMusic = SoundPlayer.instance.load("intro.mid", 1);
                    SoundPlayer.instance.play(introMusic, 1);
                }
            } else {
                splashImage = null;

                selected = 0;
                switch (game2.phase) {
                    case 1:
                        // Results are entered only on the first focus (state still -1) or when
                        // coming back from the day (STATE_START_DAY). Regaining focus while phase
                        // is still 1 therefore does not pull the player out of another menu.
                        if (state == -1 || state == STATE_START_DAY) {
                            setState(STATE_RESULTS);
                        }
                        break;
                    case 2:
                        setState(STATE_BANKRUPT);
                        break;
                    case 3:
                        setState(STATE_CHALLENGE_DONE);
                        break;
                }
            }
        }
    }

    /**
     * The splash timer check runs first and returns at once, so the main menu's labels are pushed
     * as STATE_MAIN set them. Outside the splash, each tick rebuilds both soft key labels. Flags
     * start at 5, 2 is added while that key is held, and bit 1 is cleared for a blank label. For
     * example, a held "Buy" key gets 5 | 2 = 7, and a blank key that is not held gets 5 & ~1 = 4.
     */
    public void onTick(long time) {
        if (splashTimer != null && splashTimer.checkElapsed(time)) {
            splashTimer.stop();
            // Time to display the menu
            setState(STATE_MAIN);
            setLabel(0, leftLabel, MenuData.playRect, 5);
            setLabel(1, rightLabel, MenuData.optionsRect, -2);
            return;
        }

        if (state != STATE_SPLASH) {
            int l = 5 | (leftPressed ? 2 : 0);
            int r = 5 | (rightPressed ? 2 : 0);

            // On these screens the left label is recomputed from game state, so it goes blank when
            // the action would do nothing. That covers a location or upgrade the player cannot
            // afford, an order with no value, and loading an empty save slot (selected 2 or 3 with
            // that slot's flag at 0).
            if (state == STATE_UPGRADES && tab == 0) {
                Stage location = new Stage(locationIndex);
                if (!game2.canAffordLocation(location)) {
                    leftLabel = " ";
                } else {
                    leftLabel = "Rent";
                }
            } else if (state == STATE_UPGRADES && tab == 1) {
                if (!game2.canBuy(upgradeIndex)) {
                    leftLabel = " ";
                } else {
                    leftLabel = "Buy";
                }
            } else if (state == STATE_SUPPLIES) {
                if (game2.orderValue() <= 0) {
                    leftLabel = " ";
                } else {
                    leftLabel = "Buy";
                }
            } else if (state == STATE_SLOTS) {
                if (selected == 2 && game2.saveSlots[0] == 0) {
                    leftLabel = " ";
                } else if (selected == 3 && game2.saveSlots[1] == 0) {
                    leftLabel = " ";
                } else {
                    leftLabel = "Select";
                }
            }

            // A null label is turned into a space here, so setLabel never receives null from this
            // path.
            if (leftLabel == null || leftLabel.equals(" ")) {
                leftLabel = " ";
                l &= ~1;
            }
            if (rightLabel == null || rightLabel.equals(" ")) {
                rightLabel = " ";
                r &= ~1;
            }

            setLabel(0, leftLabel, MenuData.playRect, l);
            setLabel(1, rightLabel, MenuData.optionsRect, r);
        }
    }

    /**
     * Marks soft keys, arrows or spinner buttons as held and calls setClipRect or fillScreen so
     * they redraw pressed; it never changes the screen. -9996 belongs to the left label area
     * (MenuData.playRect) and -9997 to the right (MenuData.optionsRect), and both return before
     * the per-state switch. onSelect clears these marks as it handles the same keys.
     */
    public void onMenuSelect(int action) {
        switch (action) {
            case -9997: {
                rightPressed = true;
                setClipRect(
                        MenuData.optionsRect.left, MenuData.optionsRect.top, MenuData.optionsRect.width + 1, MenuData.optionsRect.height + 1);
                return;
            }
            case -9996: {
                leftPressed = true;
                setClipRect(
                        MenuData.playRect.left, MenuData.playRect.top, MenuData.playRect.width + 1, MenuData.playRect.height + 1);
                return;
            }
        }
        switch (state) {
            case STATE_MAIN:
            case STATE_HELP:
            case STATE_ABOUT:
                switch (action) {
                    case Canvas.UP: {
                        // arrowFlash indices are 0 for left, 1 for right, 2 for down and 3 for up.
                        // Render adds the entry to the arrow frame number, so a 1 selects the
                        // flashed frame.
                        arrowFlash[3] = 1;
                        fillScreen();
                        break;
                    }
                    case Canvas.LEFT: {
                        arrowFlash[0] = 1;
                        fillScreen();
                        break;
                    }
                    case Canvas.RIGHT: {
                        arrowFlash[1] = 1;
                        fillScreen();
                        break;
                    }
                    case Canvas.DOWN: {
                        arrowFlash[2] = 1;
                        fillScreen();
                        break;
                    }
                }
                break;

            case STATE_RECIPE:
            case STATE_PRICE:
                switch (action) {
                    case Canvas.LEFT: {
                        leftHeld = true;
                        break;
                    }
                    case Canvas.RIGHT: {
                        rightHeld = true;
                        break;
                    }
                }

                fillScreen();
                break;

            // Arrow flashing happens only while the item row (selected 1) has focus. On the tab
            // row, LEFT and RIGHT switch tabs in onSelect instead.
            case STATE_UPGRADES:
                if (selected == 1) {
                    switch (action) {
                        case Canvas.LEFT: {
                            arrowFlash[0] = 1;
                            if (tab == 1)
                                fillScreen();
                            else {
                                fillScreen();
                            }
                            break;
                        }
                        case Canvas.RIGHT: {
                            arrowFlash[1] = 1;
                            if (tab == 1)
                                fillScreen();
                            else {
                                fillScreen();
                            }
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Performs the action for a key on the current screen. It first clears both soft key held
     * flags, then derives nextState from state and action while editing working copies or game2.
     * setState is called at the end only if nextState differs, so any branch that leaves nextState
     * alone stays on the same screen. -9996 is the left label action (Select, Ok, Yes, Buy, Rent)
     * and -9997 the right one (Back, Cancel, No).
     */
    public void onSelect(int action) {
        byte nextState = state;

        leftPressed = false;
        rightPressed = false;

        switch (state) {
            case STATE_MAIN: {
                switch (action) {
                    case -9996: {
                        // selected + scrollOffset gives the entry index. With five options and
                        // optionCountMax 5, scrollOffset stays 0, so entries 0 to 4 map to slots,
                        // sound, help, about and exit, the same order as number keys 1 to 5.
                        switch (selected + scrollOffset) {
                            case 0: {
                                nextState = STATE_SLOTS;
                                break;
                            }
                            case 1: {
                                nextState = STATE_SOUND;
                                break;
                            }
                            case 2: {
                                nextState = STATE_HELP;
                                break;
                            }
                            case 3: {
                                nextState = STATE_ABOUT;
                                break;
                            }
                            case 4: {
                                nextState = STATE_EXIT;
                                break;
                            }
                        }
                        break;
                    }
                    case Canvas.UP: {
                        moveCursor(action);
                        arrowFlash[3] = 0;
                        fillScreen();
                        break;
                    }
                    case Canvas.DOWN: {
                        moveCursor(action);
                        arrowFlash[2] = 0;
                        fillScreen();
                        break;
                    }
                    case Canvas.LEFT: {
                        arrowFlash[0] = 0;
                        break;
                    }
                    case Canvas.RIGHT: {
                        arrowFlash[1] = 0;
                        break;
                    }
                    case Canvas.KEY_NUM1: {
                        nextState = STATE_SLOTS;
                        break;
                    }
                    case Canvas.KEY_NUM2: {
                        nextState = STATE_SOUND;
                        break;
                    }
                    case Canvas.KEY_NUM3: {
                        nextState = STATE_HELP;
                        break;
                    }
                    case Canvas.KEY_NUM4: {
                        nextState = STATE_ABOUT;
                        break;
                    }
                    case Canvas.KEY_NUM5: {
                        nextState = STATE_EXIT;
                        break;
                    }
                }
                break;
            }
            case STATE_HELP:
            case STATE_ABOUT: {
                switch (action) {
                    case -9997: {
                        nextState = STATE_MAIN;
                        break;
                    }
                    case Canvas.UP: {
                        // textOffset indexes a page of textPages. UP and DOWN keep it within 0 and
                        // textPages.size() - 1 and redraw the text box only when it actually
                        // moves.
                        if (textOffset > 0) {
                            textOffset--;
                            setClipRect(20, 78, 201, 196);
                        }
                        arrowFlash[3] = 0;
                        fillScreen();
                        break;
                    }
                    // The about screen has a single text, so LEFT and RIGHT only clear the arrow
                    // flash there. On help they step helpPage between 0 and 9, rewrap the new
                    // page's body and start it from its first page.
                    case Canvas.LEFT: {
                        if (state == STATE_ABOUT) {
                            arrowFlash[0] = 0;
                            break;
                        }
                        if (helpPage > 0) {
                            textOffset = 0;
                            helpPage--;
                            titleText = titleString[helpPage];
                            textPages = BaseCanvas.wrapText(bodyString[helpPage], new Rect(26, 134, 185, 113), font);
                            setClipRect(20, 78, 201, 196);
                        }
                        arrowFlash[0] = 0;
                        fillScreen();
                        break;
                    }
                    case Canvas.RIGHT: {
                        if (state == STATE_ABOUT) {
                            arrowFlash[1] = 0;
                            break;
                        }
                        if (helpPage < 9) {
                            textOffset = 0;
                            helpPage++;
                            titleText = titleString[helpPage];
                            textPages = BaseCanvas.wrapText(bodyString[helpPage], new Rect(26, 134, 185, 113), font);
                            setClipRect(20, 78, 201, 196);
                        }
                        arrowFlash[1] = 0;
                        fillScreen();
                        break;
                    }
                    case Canvas.DOWN: {
                        if (textOffset < textPages.size() - 1) {
                            textOffset++;
                            setClipRect(20, 78, 201, 196);
                        }
                        arrowFlash[2] = 0;
                        fillScreen();
                        break;
                    }
                }
                break;
            }

            case STATE_SOUND: {
                switch (action) {
                    // Ok writes the settings with saveLoad(false, 4) before going back. The sound
                    // choice itself was already stored in extraFlags[0] by LEFT or RIGHT.
                    case -9996: {
                        game2.saveLoad(false, 4);
                        nextState = STATE_MAIN;
                        break;
                    }
                    case Canvas.LEFT: {
                        game2.extraFlags[0] = 0;
                        SoundPlayer.instance.stop();
                        fillScreen();
                        break;
                    }
                    // Switching sound on plays the end-of-day tune at once. The tune is loaded
                    // again after stop and before it is played.
                    case Canvas.RIGHT: {
                        SoundPlayer.instance.stop();
                        endOfDayMusic = SoundPlayer.instance.load("eod.mid", 2);
                        game2.extraFlags[0] = 1;
                        SoundPlayer.instance.play(endOfDayMusic, 1);
                        fillScreen();
                        break;
                    }
                }
                break;
            }

            // Slot choices come from keys 1 to 4 or from the left action on rows 0 to 3. Starting
            // a new game in a slot whose flag is 1 first asks through STATE_DIALOG with dialogType
            // STATE_SLOTS, so No comes back here; an empty slot is reset and the game menu opens
            // at once. Loading an empty slot stays on this screen. A loaded game goes to
            // bankruptcy, challenge done or the game menu depending on its phase.
            case STATE_SLOTS: {
                if (action == -9997) {
                    rightPressed = false;
                    nextState = STATE_MAIN;
                } else if (action == Canvas.KEY_NUM1 || (action == -9996 && selected == 0)) {
                    if (game2.saveSlots[0] == 1) {
                        // Show overwrite dialog.
                        dialogMessage = "Are you sure you want to delete this saved game ?";
                        dialogType = STATE_SLOTS;
                        nextState = STATE_DIALOG;
                        deleting2ndSlot = false;
                    } else {
                        // Slot 0 is the career slot and slot 1 the challenge slot, going by the
                        // labels render draws for this screen.
                        game2.resetGame((byte) 0);
                        game2.saveSlots[0] = 0;
                        game2.saveLoad(false, 1);
                        nextState = STATE_GAME_MENU;
                    }
                } else if (action == Canvas.KEY_NUM2 || (action == -9996 && selected == 1)) {
                    if (game2.saveSlots[1] == 1) {
                        // Show overwrite dialog.
                        dialogMessage = "Are you sure you want to delete this saved game ?";
                        dialogType = STATE_SLOTS;
                        nextState = STATE_DIALOG;
                        deleting2ndSlot = true;
                    } else {
                        game2.resetGame((byte) 1);
                        game2.saveSlots[1] = 0;
                        game2.saveLoad(false, 1);
                        nextState = STATE_GAME_MENU;
                    }
                } else if (action == Canvas.KEY_NUM3 || (action == -9996 && selected == 2)) {
                    if (game2.saveSlots[0] == 0) {
                        nextState = STATE_SLOTS;
                    } else {
                        game2.saveLoad(true, 2);
                        switch (game2.phase) {
                            case 2: {
                                nextState = STATE_BANKRUPT;
                                break;
                            }
                            case 3: {
                                nextState = STATE_CHALLENGE_DONE;
                                break;
                            }
                            default: {
                                // Show the menu.
                                nextState = STATE_GAME_MENU;
                                break;
                            }
                        }
                    }
                } else if (action == Canvas.KEY_NUM4 || (action == -9996 && selected == 3)) {
                    if (game2.saveSlots[1] == 0) {
                        nextState = STATE_SLOTS;
                    } else {
                        game2.saveLoad(true, 3);
                        switch (game2.phase) {
                            case 2: {
                                nextState = STATE_BANKRUPT;
                                break;
                            }
                            case 3: {
                                nextState = STATE_CHALLENGE_DONE;
                                break;
                            }
                            default: {
                                // Show the menu.
                                nextState = STATE_GAME_MENU;
                                break;
                            }
                        }
                    }
                } else {
                    switch (action) {
                        case Canvas.UP:
                        case Canvas.DOWN: {
                            moveCursor(action);
                            // Clip the menu rect in the slots menu
                            setClipRect(32, 125, 176, 146);
                            setClipRect(MenuData.playRect.left, MenuData.playRect.top, MenuData.playRect.width + 1, MenuData.playRect.height + 1);
                            break;
                        }
                    }
                }
                break;
            }

            // Back saves before returning to the main menu. It uses saveLoad(false, 2) when mode
            // is 0 and saveLoad(false, 3) otherwise, the same numbers used to load slot 0 and slot
            // 1. locationIndex is reset, so the next visit to upgrades starts on the first
            // location.
            case STATE_GAME_MENU: {
                switch (action) {
                    case -9997: {
                        if (game2.mode == 0) {
                            game2.saveLoad(false, 2);
                        } else {
                            game2.saveLoad(false, 3);
                        }
                        locationIndex = 0;
                        nextState = STATE_MAIN;
                        break;
                    }
                    case -9996: {
                        switch (selected) {
                            case 0: {
                                nextState = STATE_SUPPLIES;
                                break;
                            }
                            case 1: {
                                nextState = STATE_RECIPE;
                                break;
                            }
                            case 2: {
                                nextState = STATE_PRICE;
                                break;
                            }
                            case 3: {
                                nextState = STATE_UPGRADES;
                                break;
                            }
                            case 4: {
                                nextState = STATE_STATS;
                                break;
                            }
                            // The day starts only when each of the first three stocks covers the
                            // recipe amount in game2.supplies, stock 3 holds at least one unit,
                            // and cash covers upkeep, rent and their sum. Otherwise a notice names
                            // the first failed check in that order. For example, with cash 300,
                            // upkeep 200 and rent 150, both single checks pass but 300 < 350, so
                            // the last message is shown.
                            case 5: {
                                // Start the day or show why it can't be started.
                                boolean hasEnoughSupplies = true;
                                for (int i = 0; i < 3; ++i) {
                                    hasEnoughSupplies = hasEnoughSupplies && (game2.getStock(i) >= game2.supplies[i]);
                                }
                                hasEnoughSupplies = hasEnoughSupplies && (game2.getStock(3) >= 1);
                                boolean hasMoneyForAds = game2.cash >= game2.upkeep;
                                boolean hasMoneyForRent = game2.cash >= game2.location.rent;
                                boolean hasMoneyForBoth = game2.cash >= game2.upkeep + game2.location.rent;

                                if (!hasEnoughSupplies || !hasMoneyForAds || !hasMoneyForRent || !hasMoneyForBoth) {
                                    nextState = STATE_DIALOG;
                                    // setState(STATE_DIALOG) sets these same labels again for a
                                    // DIALOG_NOTICE.
                                    rightLabel = " ";
                                    leftLabel = "Ok";
                                    dialogType = DIALOG_NOTICE;
                                    if (!hasEnoughSupplies) {
                                        dialogMessage = "You don't have enough supplies to start the day. Change your recipe or buy more supplies.";
                                    } else if (!hasMoneyForAds) {
                                        dialogMessage = "You don't have enough money to pay  for your advertisement. Lower your advertising budget.";
                                    } else if (!hasMoneyForRent) {
                                        dialogMessage = "You don't have enough money to pay your rent. Move to a less expensive location or go back to the Suburbs.";
                                    } else if (!hasMoneyForBoth) {
                                        dialogMessage = "You don't have enough money to pay for both your advertisement and your rent.";
                                    }
                                } else {
                                    nextState = STATE_START_DAY;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case Canvas.UP:
                    case Canvas.DOWN: {
                        moveCursor(action);
                        setClipRect(6, 94, 114, 172);
                        break;
                    }
                    case Canvas.KEY_NUM1: {
                        nextState = STATE_SUPPLIES;
                        break;
                    }
                    case Canvas.KEY_NUM2: {
                        nextState = STATE_RECIPE;
                        break;
                    }
                    case Canvas.KEY_NUM3: {
                        nextState = STATE_PRICE;
                        break;
                    }
                    case Canvas.KEY_NUM4: {
                        nextState = STATE_UPGRADES;
                        break;
                    }
                    case Canvas.KEY_NUM5: {
                        nextState = STATE_STATS;
                        break;
                    }
                    // Key 6 reuses the Start! path by selecting entry 5 and calling
                    // onSelect(-9996) again. The return is needed: the inner call has already
                    // changed state, and falling through would compare the stale nextState
                    // (STATE_GAME_MENU) with the new state and switch back.
                    case Canvas.KEY_NUM6: {
                        selected = 5;
                        onSelect(-9996);
                        return;
                    }
                }
                break;
            }

            // selected -1 means the row of stock tabs has focus, and 0 to 2 are the three pack
            // rows. UP and DOWN cycle through -1, 0, 1, 2 and back to -1 with explicit branches at
            // both ends. LEFT and RIGHT move tab within 0 to tabCount - 1 on the tab row, or
            // remove or add one pack of the focused row in the pending order.
            case STATE_SUPPLIES: {
                switch (action) {
                    // Cancel drops the pending order. The order is committed only through the
                    // confirmation dialog's Yes.
                    case -9997: {
                        game2.clearOrder();
                        nextState = STATE_GAME_MENU;
                        break;
                    }
                    // Buy needs a positive order value and then asks for confirmation. The
                    // dialog's Yes commits and saves the order, and its No clears it.
                    case -9996: {
                        if (game2.orderValue() > 0) {
                            nextState = STATE_DIALOG;
                            dialogType = STATE_SUPPLIES;
                            dialogMessage = "Are you sure you want to spend " + GameMidlet.formatFixed(game2.orderValue(), "$", ",", ".", true) + " on supplies?";
                        }
                        break;
                    }
                    case Canvas.UP: {
                        if (selected == -1) {
                            selected = 2;
                            setClipRect(110, 227, 101, 26);
                            highlightStockBox();
                        } else if (selected > 0) {
                            moveCursor(action);
                            setClipRect(20, 140, 201, 120);
                        } else {
                            selected = -1;
                            setClipRect(110, 147, 101, 26);
                            highlightStockBox();
                        }
                        break;
                    }
                    case Canvas.LEFT: {
                        setClipRect(
                                MenuData.playRect.left, MenuData.playRect.top, MenuData.playRect.width + 1, MenuData.playRect.height + 1);
                        if (selected == -1) {
                            if (tab > 0) {
                                tab--;
                                highlightStockBox();
                            }
                        } else {
                            game2.removeOrder(tab, selected);
                        }
                        setClipRect(20, 140, 201, 120);
                        break;
                    }
                    case Canvas.RIGHT: {
                        setClipRect(
                                MenuData.playRect.left, MenuData.playRect.top, MenuData.playRect.width + 1, MenuData.playRect.height + 1);
                        if (selected == -1) {
                            if (tab < tabCount - 1) {
                                tab++;
                                highlightStockBox();
                            }
                        } else {
                            game2.tryAddOrder(tab, selected);
                        }
                        setClipRect(20, 140, 201, 120);
                        break;
                    }
                    case Canvas.DOWN: {
                        if (selected == -1) {
                            selected = 0;
                            setClipRect(110, 147, 101, 26);
                            highlightStockBox();
                        } else if (selected < 2) {
                            moveCursor(action);
                            setClipRect(20, 140, 201, 120);
                        } else {
                            selected = -1;
                            setClipRect(110, 227, 101, 26);
                            highlightStockBox();
                        }
                        break;
                    }

                    // Key sequence 7-5-8-9 sets the cash.
                    case Canvas.KEY_NUM5: {
                        if (cheatStep == 1)
                            cheatStepMatched = true;
                        break;
                    }
                    case Canvas.KEY_NUM7: {
                        if (cheatStep == 0)
                            cheatStepMatched = true;
                        break;
                    }
                    case Canvas.KEY_NUM8: {
                        if (cheatStep == 2)
                            cheatStepMatched = true;
                        break;
                    }
                    case Canvas.KEY_NUM9: {
                        if (cheatStep == 3)
                            game2.cash = 4000000;
                        break;
                    }
                }

                // Any key that does not set cheatStepMatched, including arrows and soft keys,
                // resets cheatStep to 0. Tracing 7, 5, 8, 9: cheatStep goes to 1, 2 and 3, then
                // key 9 sets game2.cash, and because it sets no match flag, cheatStep drops back
                // to 0.
                if (cheatStepMatched) {
                    cheatStep++;
                    cheatStepMatched = false;
                } else {
                    cheatStep = 0;
                }
                break;
            }

            // Both screens edit working copies that setState fills in: editedRecipe, or priceValue
            // and adValue. Cancel leaves game2 untouched. Ok copies the values back and saves with
            // the same mode-based saveLoad call as the game menu's Back.
            case STATE_RECIPE:
            case STATE_PRICE: {
                switch (action) {
                    case -9997: {
                        setClipRect(
                                MenuData.optionsRect.left, MenuData.optionsRect.top, MenuData.optionsRect.width + 1, MenuData.optionsRect.height + 1);
                        nextState = STATE_GAME_MENU;
                        break;
                    }
                    case -9996: {
                        if (state == STATE_RECIPE) {
                            // Copies all three bytes of editedRecipe into game2.supplies.
                            System.arraycopy(editedRecipe, 0, game2.supplies, 0, editedRecipe.length);
                        } else {
                            game2.price = priceValue;
                            game2.upkeep = (short) adValue;
                        }
                        setClipRect(
                                MenuData.playRect.left, MenuData.playRect.top, MenuData.playRect.width + 1, MenuData.playRect.height + 1);
                        nextState = STATE_GAME_MENU;
                        if (game2.mode == 0) {
                            game2.saveLoad(false, 2);
                        } else {
                            game2.saveLoad(false, 3);
                        }
                        break;
                    }
                    case Canvas.UP:
                    case Canvas.DOWN: {
                        moveCursor(action);
                        if (state == STATE_RECIPE) {
                            setClipRect(40, 80, 170, 85);
                            setClipRect(40, 200, 170, 45);
                        } else {
                            setClipRect(30, 85, 180, 80);
                            setClipRect(30, 205, 180, 60);
                        }
                        break;
                    }
                    case Canvas.LEFT:
                    case Canvas.RIGHT: {
                        if (state == STATE_RECIPE) {
                            // Spinner rows do not follow array order. Row 0 edits editedRecipe[0]
                            // within 0 to 20, row 1 edits editedRecipe[2] within 0 to 10, and row
                            // 2 edits editedRecipe[1] within 0 to 7, matching the three spinners
                            // render draws. Each step is ±1 and is clamped, so 20 plus one stays
                            // 20.
                            int dir = (action == Canvas.LEFT ? -1 : 1);
                            switch (selected) {
                                case 0: {
                                    byte newValue = (byte) (editedRecipe[0] + dir);
                                    if (newValue < 0) {
                                        newValue = 0;
                                    } else if (newValue > 20) {
                                        newValue = 20;
                                    }
                                    editedRecipe[0] = newValue;
                                    break;
                                }
                                case 1: {
                                    byte newValue = (byte) (editedRecipe[2] + dir);
                                    if (newValue < 0) {
                                        newValue = 0;
                                    } else if (newValue > 10) {
                                        newValue = 10;
                                    }
                                    editedRecipe[2] = newValue;
                                    break;
                                }
                                case 2: {
                                    byte newValue = (byte) (editedRecipe[1] + dir);
                                    if (newValue < 0) {
                                        newValue = 0;
                                    } else if (newValue > 7) {
                                        newValue = 7;
                                    }
                                    editedRecipe[1] = newValue;
                                    break;
                                }
                            }
                        } else {
                            // Price moves in steps of 10, clamped to 0 to 500, and advertising in
                            // steps of 100, clamped to 0 to 2000. For example, a price of 495 plus
                            // 10 gives 505, which clamps to 500. Any other row leaves both values
                            // alone.
                            if (selected == 0) {
                                int mul = (action == Canvas.LEFT ? -10 : 10);
                                priceValue = priceValue + mul;
                                if (priceValue < 0) {
                                    priceValue = 0;
                                } else if (priceValue > 500) {
                                    priceValue = 500;
                                }
                                setClipRect(35, 90, 106, 10);
                            } else if (selected == 1) {
                                int mul = (action == Canvas.LEFT ? -100 : 100);
                                adValue = adValue + mul;
                                if (adValue < 0) {
                                    adValue = 0;
                                } else if (adValue > 2000) {
                                    adValue = 2000;
                                }
                            }
                        }

                        // Clearing the held flags puts the minus and plus signs back in their
                        // resting position on the next draw.
                        leftHeld = false;
                        rightHeld = false;
                        if (state == STATE_RECIPE) {
                            fillScreen();
                        } else {
                            setClipRect(40, 120, 160, 30);
                            setClipRect(40, 220, 160, 30);
                        }
                        break;
                    }
                }
                break;
            }

            // These three screens share one tab-and-item layout, where selected 0 is the tab row
            // and, on upgrades, selected 1 is the item row. Only upgrades reacts to UP, DOWN and
            // the right action. On stats and results, the left action simply returns to the game
            // menu.
            case STATE_UPGRADES:
            case STATE_STATS:
            case STATE_RESULTS: {
                if (state == STATE_UPGRADES)
                    setClipRect(
                            MenuData.playRect.left, MenuData.playRect.top, MenuData.playRect.width + 1, MenuData.playRect.height + 1);
                switch (action) {
                    case -9997: {
                        if (state == STATE_UPGRADES) {
                            nextState = STATE_GAME_MENU;
                        }
                        break;
                    }
                    case -9996: {
                        setClipRect(
                                MenuData.playRect.left, MenuData.playRect.top, MenuData.playRect.width + 1, MenuData.playRect.height + 1);
                        nextState = STATE_GAME_MENU;
                        // On upgrades, tab 0 rents the shown location and tab 1 buys the shown
                        // equipment. An affordable choice asks for confirmation with dialogType
                        // STATE_UPGRADES. Otherwise nextState is set back to STATE_UPGRADES and
                        // the screen stays as it is.
                        if (state == STATE_UPGRADES && tab == 0) {
                            Stage location = new Stage(locationIndex);
                            if (game2.canAffordLocation(location)) {
                                nextState = STATE_DIALOG;
                                dialogType = STATE_UPGRADES;
                                dialogMessage = "Are you sure you want to move to the " + MenuData.locationNames[locationIndex] + " for " + GameMidlet.formatFixed(new Stage(locationIndex).rent, "$", ",", ".", true) + " per day?";
                            } else {
                                nextState = STATE_UPGRADES;
                            }
                        } else if (state == STATE_UPGRADES && tab == 1) {
                            if (game2.canBuy(upgradeIndex)) {
                                nextState = STATE_DIALOG;
                                dialogType = STATE_UPGRADES;
                                dialogMessage = "Are you sure you want to buy the " + titleText + " for " + GameMidlet.formatFixed(LemonadeGame.upgradeCost[upgradeIndex], "$", ",", ".", true) + "?";
                            } else {
                                nextState = STATE_UPGRADES;
                            }
                        }
                        break;
                    }
                    case Canvas.UP:
                    case Canvas.DOWN: {
                        if (state == STATE_UPGRADES) {
                            moveCursor(action);
                            fillScreen();
                        }
                        break;
                    }
                    // With the tab row focused, LEFT and RIGHT switch tab within 0 to tabCount - 1
                    // and preset the upgrades left label ("Rent" or "Buy"), which onTick then
                    // checks again. With the item row focused, they step locationIndex within 0 to
                    // 4 or upgradeIndex within 0 to 5, and the equipment tab also rewraps the new
                    // title and text. On results, tabCount 2 lets the tab row flip between results
                    // (tab 0) and stats (tab 1).
                    case Canvas.LEFT: {
                        boolean changed = false;
                        if (selected == 0 && state != STATE_STATS) {
                            if (state == STATE_UPGRADES) {
                                leftLabel = "Rent";
                                changed = true;
                            }
                            if (tab > 0) {
                                tab--;
                                changed = true;
                            }
                        } else if (state == STATE_UPGRADES && tab == 0) {
                            arrowFlash[0] = 0;
                            if (locationIndex > 0) {
                                changed = true;
                                locationIndex--;
                            }
                        } else if (state == STATE_UPGRADES && tab == 1) {
                            arrowFlash[0] = 0;
                            if (upgradeIndex > 0) {
                                changed = true;
                                upgradeIndex--;
                                titleText = titleString[upgradeIndex];
                                textPages = BaseCanvas.wrapText(bodyString[upgradeIndex], new Rect(12, 145, 300, 220), font);
                            }
                        }
                        // The panel area is clipped for a redraw on every LEFT or RIGHT, and
                        // fillScreen runs only when something actually changed.
                        setClipRect(5, 70, 231, 201);
                        if (changed) {
                            fillScreen();
                        }
                        break;
                    }
                    case Canvas.RIGHT: {
                        boolean changed = false;
                        if (selected == 0) {
                            if (tab < tabCount - 1) {
                                tab++;
                                changed = true;
                            }
                            if (state == STATE_UPGRADES) {
                                leftLabel = "Buy";
                            }
                        } else if (state == STATE_UPGRADES && tab == 0) {
                            arrowFlash[1] = 0;
                            if (locationIndex < 4) {
                                locationIndex++;
                                changed = true;
                            }
                        } else if (state == STATE_UPGRADES && tab == 1) {
                            arrowFlash[1] = 0;
                            if (upgradeIndex < 5) {
                                upgradeIndex++;
                                titleText = titleString[upgradeIndex];
                                textPages = BaseCanvas.wrapText(bodyString[upgradeIndex], new Rect(12, 145, 300, 220), font);
                                changed = true;
                            }
                        }
                        setClipRect(5, 70, 231, 201);
                        if (changed) {
                            fillScreen();
                        }
                        break;
                    }
                }
                break;
            }

            // dialogType holds the screen to return to for a question, or DIALOG_NOTICE for a
            // plain message. No (-9997) goes back to that screen, clearing a pending supplies
            // order first, and does nothing for notices. Yes or Ok (-9996) lands on the game menu
            // and then runs the asking screen's action: reset the chosen save slot, commit and
            // save the supplies order, or switch location or buy the upgrade and save.
            case STATE_DIALOG: {
                if (action == -9997 && dialogType != DIALOG_NOTICE) {
                    if (dialogType == STATE_SUPPLIES) {
                        game2.clearOrder();
                    }
                    nextState = dialogType;
                } else if (action == -9996) {
                    nextState = STATE_GAME_MENU;
                    // Dialog-specific action.
                    switch (dialogType) {
                        case STATE_SLOTS: {
                            if (deleting2ndSlot) {
                                game2.resetGame((byte) 1);
                            } else {
                                game2.resetGame((byte) 0);
                            }
                            break;
                        }
                        case STATE_SUPPLIES: {
                            game2.commitOrder();
                            if (game2.mode == 0) {
                                game2.saveLoad(false, 2);
                            } else {
                                game2.saveLoad(false, 3);
                            }
                            break;
                        }
                        case STATE_UPGRADES: {
                            if (tab == 0) {
                                game2.switchLocation((byte) locationIndex);
                            } else if (tab == 1) {
                                game2.buyUpgrade(upgradeIndex);
                            }
                            if (game2.mode == 0) {
                                game2.saveLoad(false, 2);
                            } else {
                                game2.saveLoad(false, 3);
                            }
                            break;
                        }
                    }
                }
                break;
            }

            // Only the left action (Ok) leaves these end screens; other keys change nothing.
            case STATE_CHALLENGE_DONE:
            case STATE_BANKRUPT: {
                // Back to menu.
                if (action == -9996) {
                    nextState = STATE_MAIN;
                }
                break;
            }

            // Yes quits through GameMidlet.quit, and No returns to the main menu with a full
            // redraw.
            case STATE_EXIT: {
                if (action == -9997) {
                    nextState = STATE_MAIN;
                    fillScreen();
                } else if (action == -9996) {
                    ((GameMidlet) app).quit();
                }
                break;
            }
        }

        if (nextState != state) {
            setState(nextState);
        }
    }

    /**
     * Clips to the row of four stock tabs starting at (83, 111). Its 132-pixel width covers four
     * 33-pixel tab steps, so a tab change or a focus move redraws just that row.
     */
    private void highlightStockBox() {
        setClipRect(83, 111, 132, 30);
    }

    /**
     * Moves selected one row up or down within optionCount. On the main menu it scrolls at the
     * ends and wraps to the other end once scrollOffset leaves 0 to optionCountMax - optionCount.
     * With 5 options and a maximum of 5 that range is just 0, so UP from row 0 lands on row 4 and
     * DOWN from row 4 lands on row 0. Other screens wrap with GameMidlet.wrap going up and with
     * the remainder going down; for example, row 5 of 6 moves down to row 0.
     */
    private void moveCursor(int action) {
        if (action == Canvas.UP) {
            if (state == STATE_MAIN) {
                if (selected == 0) {
                    scrollOffset--;
                } else {
                    selected = GameMidlet.wrap(selected - 1, optionCount);
                }

                if (scrollOffset < 0) {
                    scrollOffset = optionCountMax - optionCount;
                    selected = optionCount - 1;
                }
            } else {
                selected = GameMidlet.wrap(selected - 1, optionCount);
            }
        } else if (action == Canvas.DOWN) {
            if (state == STATE_MAIN) {
                if (selected + 1 > optionCount - 1) {
                    scrollOffset++;
                } else {
                    selected = (selected + 1) % optionCount;
                }

                if (scrollOffset > optionCountMax - optionCount) {
                    scrollOffset = 0;
                    selected = 0;
                }
            } else {
                selected = (selected + 1) % optionCount;
            }
        }
    }

    /**
     * Returns at once when the state does not change, so the clearing and reloading below happen
     * only on a real transition. Otherwise it drops the per-screen strings, resets selected to 0
     * and sets the new screen's option counts, tabs, working copies and labels before storing the
     * state. Except on the splash, labels are then pushed with flags 5, or 0 for a null label, and
     * fillScreen is called.
     */
    private void setState(byte state) {
        if (this.state == state) {
            return;
        }

        // Clear current state.
        titleString = null;
        bodyString = null;
        selected = 0;

        switch (state) {
            case STATE_MAIN: {
                optionCount = 5;
                optionCountMax = 5;
                scrollOffset = 0;
                rightLabel = " ";
                leftLabel = "Select";
                break;
            }
            case STATE_HELP: {
                // Initialize contents.
                titleString = GameMidlet.loadStrings("HT");
                bodyString = GameMidlet.loadStrings("H");

                // The text screens have no cursor list. Their UP and DOWN move textOffset instead
                // of calling moveCursor, and optionCount is set to -1.
                optionCount = -1;
                rightLabel = "Back";
                leftLabel = " ";

                textOffset = 0;
                helpPage = 0;
                titleText = titleString[0];
                textPages = BaseCanvas.wrapText(bodyString[0], new Rect(26, 134, 185, 113), font);
                break;
            }
            case STATE_SOUND: {
                optionCount = -1;
                leftLabel = "Ok";
                rightLabel = " ";
                break;
            }
            case STATE_SLOTS: {
                optionCount = 4;
                optionCountMax = 4;
                rightLabel = "Back";
                leftLabel = "Select";
                break;
            }
            case STATE_GAME_MENU: {
                optionCount = 6;
                rightLabel = "Back";
                leftLabel = "Select";
                break;
            }
            case STATE_SUPPLIES: {
                // selected starts at -1 so the stock tabs have focus, matching the first branch of
                // the supplies key handling.
                tab = 0;
                tabCount = 4;
                optionCount = 3;
                selected = -1;
                rightLabel = "Cancel";
                leftLabel = "Buy";
                break;
            }
            case STATE_RECIPE: {
                // The recipe is edited on editedRecipe. It reaches game2.supplies only when
                // Ok is pressed, and Cancel simply drops it. The copy uses the length of supplies,
                // so supplies must not be longer than 3.
                optionCount = 3;
                selected = 0;
                // Edit a copy of the recipe.
                System.arraycopy(game2.supplies, 0, editedRecipe, 0, game2.supplies.length);
                rightLabel = "Cancel";
                leftLabel = "Ok";
                break;
            }
            case STATE_PRICE: {
                optionCount = 2;
                selected = 0;
                // Working copies are taken on each entry, so leaving with Cancel and coming back
                // shows the values stored in game2 again.
                priceValue = game2.price;
                adValue = game2.upkeep;
                rightLabel = "Cancel";
                leftLabel = "Ok";
                break;
            }
            // Upgrades reopens on the location tab with the first equipment entry loaded.
            // locationIndex keeps its last value unless the game menu's Back has reset it.
            case STATE_UPGRADES: {
                titleString = GameMidlet.loadStrings("UT");
                bodyString = GameMidlet.loadStrings("U");
                tab = 0;
                tabCount = 2;
                optionCount = 2;
                selected = 0;
                upgradeIndex = 0;
                textOffset = 0;
                titleText = titleString[upgradeIndex];
                textPages = BaseCanvas.wrapText(bodyString[upgradeIndex], new Rect(12, 145, 300, 220), font);
                leftLabel = "Rent";
                rightLabel = "Cancel";
                break;
            }
            // Stats reuses the results layout with tab fixed at 1 and a single tab, so LEFT and
            // RIGHT cannot move off the stats page.
            case STATE_STATS: {
                tab = 1;
                tabCount = 1;
                rightLabel = " ";
                leftLabel = "Ok";
                break;
            }
            case STATE_START_DAY: {
                leftLabel = " ";
                rightLabel = " ";
                // Switch to game
                ((GameMidlet) app).setPending(app.customerScreen);
                break;
            }
            // Results opens on tab 0 of two, so RIGHT on the tab row reaches the stats page. The
            // end-of-day tune is restarted only while sound is on.
            case STATE_RESULTS: {
                tab = 0;
                tabCount = 2;
                rightLabel = " ";
                leftLabel = "Ok";
                if (game2.extraFlags[0] == 1) {
                    SoundPlayer.instance.stop();
                    endOfDayMusic = SoundPlayer.instance.load("eod.mid", 2);
                    SoundPlayer.instance.play(endOfDayMusic, 1);
                }
                break;
            }
            case STATE_ABOUT: {
                optionCount = -1;
                rightLabel = "Back";
                leftLabel = " ";
                titleText = MenuData.menuLabels[4];
                textOffset = 0;
                // The credits are wrapped once into pages for the same box as the help text, and
                // UP and DOWN page through them with textOffset.
                textPages = BaseCanvas.wrapText("brought to you by anon         \n\nVersion v1-2-86-en-sonS700\n\nFor additional support, please contact help@support.example \n\n(c) Sample Games Ltd. 2002-2004. All Rights Reserved. \n\nSample Games, Sample Games Studio and the bubbles logo are registered trademarks of Sample Games Inc.\n\nPort from the original Pocket PC version.\n\n\nGame Designers:\nPat Doe\nSam Roe\nKim Lane \n\n\nGraphic Designer:\nLee Park\n\n\nArt Director:\nRobin Ash\n\n\nQA Manager:\nDana Holt\n\n\nQA:\nSample Games QA Team\n\n\nProgrammers:\nChris Vale\nJamie Stone\nTerry Moss \nDrew Fox\nKai Wren\n\n\nDeployment Group:\nJo Bell\nMax Reed\nSky Hart\nLou Grey\nRay Cole\n\n\nProducer:\nNoel Frost",
                        new Rect(26, 134, 185, 113), font);
                break;
            }
            case STATE_DIALOG: {
                // Notices only get an "Ok" button.
                if (dialogType == DIALOG_NOTICE) {
                    rightLabel = " ";
                    leftLabel = "Ok";
                } else {
                    rightLabel = "No";
                    leftLabel = "Yes";
                }
                break;
            }
            case STATE_SPLASH: {
                // splashTimer is not null here. STATE_SPLASH is entered only from onFocusChanged
                // while showSplash is true, the same condition under which the constructor created
                // the timer.
                splashTimer.start(((GameMidlet) app).elapsedMillis());
                break;
            }
            case STATE_CHALLENGE_DONE:
            case STATE_BANKRUPT: {
                rightLabel = " ";
                leftLabel = "Ok";
                break;
            }
            case STATE_EXIT: {
                dialogMessage = "Are you sure you want to Exit?";
                rightLabel = "No";
                leftLabel = "Yes";
                break;
            }
        }

        this.state = state;

        // The splash keeps the blank labels set in onFocusChanged. Every other screen gets its new
        // labels at once rather than on the next tick.
        if (state != STATE_SPLASH) {
            int l = 5;
            int r = 5;

            if (leftLabel == null) {
                leftLabel = " ";
                l = 0;
            }
            if (rightLabel == null) {
                rightLabel = " ";
                r = 0;
            }

            setLabel(0, leftLabel, MenuData.playRect, l);
            setLabel(1, rightLabel, MenuData.optionsRect, r);
        }

        fillScreen();
    }

    /**
     * Draws the background image, or a solid green fill for the splash, then the screen for the
     * current state. Values are read at draw time, from the working copies on the editors and from
     * game2 elsewhere, so any redraw shows the current numbers.
     */
    public void render(Graphics dst) {

        if (state != STATE_SPLASH) {
            dst.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            dst.setColor(0x009933);
            dst.fillRect(0, 0, 240, 320);
        }

        switch (state) {
            case STATE_MAIN:
            case STATE_SLOTS: {
                drawHeader(dst);
                if (state == STATE_MAIN) {
                    drawWrappedText(dst, "Select an option", 20, 83, 200, 60, 1);
                } else {
                    drawWrappedText(dst, "Start a new game or Load a previous one.", 20, 78, 200, 60, 1);
                }

                Rect r = new Rect(20, 78, 200, 195);
                if (state == STATE_MAIN) {
                    dst.drawLine(r.left + 12, 117, r.left + 12 + (r.width - 24), 117);
                } else {
                    dst.drawLine(r.left + 12, 129, r.left + 12 + (r.width - 24), 129);
                }
                String[] labels = null;
                int yymod = 70;
                // scrollOffset stays 0 with five options, so the entries carry the numbers 1 to 5
                // that match the number keys.
                if (state == STATE_MAIN) {
                    labels = new String[5];
                    labels[0] = (0 + scrollOffset + 1) + " " + MenuData.menuLabels[0 + scrollOffset];
                    labels[1] = (1 + scrollOffset + 1) + " " + MenuData.menuLabels[1 + scrollOffset * 2];
                    labels[2] = (2 + scrollOffset + 1) + " " + MenuData.menuLabels[3 + scrollOffset];
                    labels[3] = (3 + scrollOffset + 1) + " " + MenuData.menuLabels[4 + scrollOffset];
                    labels[4] = (4 + scrollOffset + 1) + " " + MenuData.menuLabels[5 + scrollOffset];
                } else if (state == STATE_SLOTS) {
                    yymod = 45;
                    labels = new String[4];
                    labels[0] = "1 New Career";
                    labels[1] = "2 New Challenge";
                    labels[2] = "3 Load Career";
                    labels[3] = "4 Load Challenge";
                }

                // Scroll arrows are drawn only when there are more options than rows. On the main
                // menu and the slots screen the two counts are equal.
                if (optionCountMax > optionCount) {
                    vArrowSprite.drawFrame(dst, 122, 254, arrowFlash[2] + 2);
                    vArrowSprite.drawFrame(dst, 100, 254, arrowFlash[3]);
                }

                if (state != STATE_MAIN) drawMenuItems(dst, labels, new Rect(32, 140, 175, 120), selected, font, yymod);
                else drawMenuItems(dst, labels, new Rect(32, 125, 175, 145), selected, font, yymod);

                break;
            }

            case STATE_HELP:
            case STATE_ABOUT: {
                drawHeader(dst);
                // Only the first page of the wrapped title is checked. A title that wraps to more
                // than one line moves the separator from y 106 down to 134.
                Vector foo = (Vector) drawWrappedText(dst, titleText, 40, 82, 160, 70, 1).elementAt(0);
                Rect r = new Rect(20, 78, 200, 195);

                int pos = 106;

                if (foo.size() > 1)
                    pos = 134;

                dst.drawLine(r.left + 3, pos, r.left + 3 + (r.width - 7), pos);

                if (state != STATE_ABOUT) {
                    if (helpPage > 0) hArrowSprite.drawFrame(dst, 23, 82, arrowFlash[0]);

                    if (helpPage < titleString.length - 1) hArrowSprite.drawFrame(dst, 204, 82, arrowFlash[1] + 2);
                }

                if (textOffset < textPages.size() - 1) {
                    vArrowSprite.drawFrame(dst, 122, 254, arrowFlash[2] + 2);
                }

                if (textOffset > 0) {
                    vArrowSprite.drawFrame(dst, 100, 254, arrowFlash[3]);
                }

                // Only the page at textOffset is drawn, into the same 185 × 113 box the text was
                // wrapped for.
                drawLines(dst, (Vector) textPages.elementAt(textOffset), new Rect(26, 134, 185, 113), 4);
                break;
            }

            case STATE_SOUND: {
                drawHeader(dst);
                drawWrappedText(dst, MenuData.menuLabels[1], 20, 83, 200, 60, 1);
                drawWrappedText(dst, "SOUND", 18, 130, 200, 180, 1);

                int lx = 20;
                int rx = lx + 200;

                dst.drawLine(lx + 3, 116, lx + 3 + ((rx - lx) - 7), 116);

                font.drawString(dst, "OFF", 95, 165, Graphics.TOP | Graphics.LEFT);
                font.drawString(dst, "ON", 164, 165, Graphics.TOP | Graphics.LEFT);

                Rect offToggle = new Rect(71, 165, 21, 23);
                Rect onToggle = new Rect(140, 165, 21, 23);

                // The toggle reads extraFlags[0] directly, so the screen shows a change as soon as
                // LEFT or RIGHT writes it.
                boolean soundOn = game2.extraFlags[0] == 1;
                LemonadeApp.drawToggle(dst,
                        BaseCanvas.rgb(0x25, 0xe2, 0x1c), BaseCanvas.rgb(0xb9, 0xff, 0xc8), BaseCanvas.rgb(0x0, 0x20, 0x0),
                        offToggle, !soundOn);
                LemonadeApp.drawToggle(dst,
                        BaseCanvas.rgb(0x25, 0xe2, 0x1c), BaseCanvas.rgb(0xb9, 0xff, 0xc8), BaseCanvas.rgb(0x0, 0x20, 0x0),
                        onToggle, soundOn);
                break;
            }

            case STATE_GAME_MENU: {
                // Draw main panel with various elements such as the location, weather.
                app.drawStockPanel(dst);
                BaseCanvas.drawInsetBevel(dst,
                     BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                     new Rect(5, 92, 116, 170));

                String[] labels6id = new String[6];
                labels6id[0] = "1 Supplies";
                labels6id[1] = "2 Recipe";
                labels6id[2] = "3 Price";
                labels6id[3] = "4 Upgrades";
                labels6id[4] = "5 Stats";
                labels6id[5] = "6 Start!";
                drawMenuItems(dst, labels6id, new Rect(6, 94, 113, 171), selected, font, 8);

                // draw day counter
                if (game2.mode == 0) {
                    int day, month, year;
                    year = (game2.daynum / 360) + 1;
                    month = (game2.daynum / 30) % 12 + 1;

                    font.drawString(dst, "Y" + year, 134, 87, Graphics.TOP | Graphics.LEFT);

                    font.drawString(dst, "M" + month, 171, 87, Graphics.TOP | Graphics.LEFT);

                    day = (game2.daynum % 30) + 1;

                    font.drawString(dst, "D" + day, 208, 87, Graphics.TOP | Graphics.LEFT);
                } else {
                    int day;
                    day = (game2.daynum % 30) + 1;
                    font.drawString(dst, "D" + day, 180, 87, Graphics.TOP | Graphics.HCENTER);
                }

                // The weather frame comes from weather for the current milestone, so it must lie
                // within the six frames of the weather sheet.
                short temp = game2.weather[game2.milestone];
                wIconSprite.drawFrame(dst, 141, 115, temp);

                String celsius = game2.currentTemperature() + "C";

                font.drawString(dst, celsius, 201, 125 - font.getLineHeight() / 2, Graphics.TOP | Graphics.LEFT);

                // print in fahrenheit degree
                String fahrenheit = (9 * game2.currentTemperature() / 5 + 32) + "F";

                font.drawString(dst, fahrenheit, 201, 125 + font.getLineHeight() / 2, Graphics.TOP | Graphics.LEFT);

                // location.type indexes the location name, satisfaction and popularity, so these
                // all describe the current location.
                font.drawString(dst, MenuData.locationNames[game2.location.type], 142, 162, Graphics.TOP | Graphics.LEFT);

                font.drawString(dst, "Satisfaction", 142, 182, Graphics.TOP | Graphics.LEFT);
                LemonadeApp.drawProgressBar(dst, 135, 217, 90, 8, game2.satisfaction[game2.location.type]);

                font.drawString(dst, "Popularity", 148, 227, Graphics.TOP | Graphics.LEFT);
                // The popularity is scaled by 10/75 before it is drawn. For example, 750 gives 100 and
                // 75 gives 10.
                LemonadeApp.drawProgressBar(dst, 135, 252, 90, 8, game2.popularity[game2.location.type] * 10 / 75);
                break;
            }

            case STATE_SUPPLIES: {
                app.drawStockPanel(dst);
                BaseCanvas.drawInsetBevel(dst,
                        BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                        new Rect(20, 140, 200, 119));
                font.drawString(dst, "Stock", 19, 82, Graphics.TOP | Graphics.LEFT);

                Rect r = new Rect();
                String name = null;
                // The tab box steps 33 pixels per tab from x 83. The same rectangle gets a yellow
                // border while the tab row has focus (selected -1).
                switch (tab) {
                    case 0: {
                        r.left = 83;
                        r.top = 111;
                        r.width = 32;
                        r.height = 29;
                        name = "Lemons";
                        break;
                    }
                    case 1: {
                        r.left = 116;
                        r.top = 111;
                        r.width = 32;
                        r.height = 29;
                        name = "Ice";
                        break;
                    }
                    case 2: {
                        r.left = 149;
                        r.top = 111;
                        r.width = 32;
                        r.height = 29;
                        name = "Sugar";
                        break;
                    }
                    case 3: {
                        r.left = 182;
                        r.top = 111;
                        r.width = 32;
                        r.height = 29;
                        name = "Cups";
                    }
                }
                font.drawString(dst, name, 19, 115, Graphics.TOP | Graphics.LEFT);

                int ly = 43;
                // Each pack row shows that pack's size and price for the current tab, with rows 43
                // pixels apart from y 145.
                for (int j = 0; j < 3; ++j) {
                    String label = String.valueOf(game2.packSize(tab, j)) + " :  ";
                    String value = GameMidlet.formatFixed(game2.packPrice(tab, j), "$", ",", ".", true);

                    font.drawString(dst, label, 32, 145 + j * ly, Graphics.TOP | Graphics.LEFT);
                    font.drawString(dst, value, 32 + font.getStringWidth(label), 145 + j * ly, Graphics.TOP | Graphics.LEFT);
                }

                if (selected != -1) {
                    BaseCanvas.drawBorderBox(dst,
                            BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                            new Rect(r.left, r.top, r.width, r.height));
                } else {
                    BaseCanvas.drawBorderBox(dst,
                            BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0xf4, 0xf3, 0x77), BaseCanvas.rgb(0xf4, 0xf3, 0x77),
                            new Rect(r.left, r.top, r.width, r.height));
                }
                dst.setColor(BaseCanvas.rgb(0x00, 0x6e, 0x24));
                dst.drawLine(r.left, r.top + r.height, r.left + r.width, r.top + r.height);

                stockIcons.drawFrame(dst, 83, 111, 0);
                stockIcons.drawFrame(dst, 116, 111, 1);
                stockIcons.drawFrame(dst, 149, 111, 2);
                stockIcons.drawFrame(dst, 182, 113, 3);

                int[] boxes = new int[3];

                int rw = font.getStringWidth("888") + 4;

                Rect[] board = new Rect[3];
                board[0] = new Rect(110, 147, 100, 25);
                board[1] = new Rect(110, 187, 100, 25);
                board[2] = new Rect(110, 227, 100, 25);

                // Each spinner shows the units ordered, pack count times pack size. To decide
                // whether to draw the plus sign, one pack is added on trial and removed again if
                // that succeeded; the spinner maximum is then one above the value. For example, 2
                // packs of 10 show 20, with max 21 when another pack fits and max 20 when it does
                // not.
                for (int j = 0; j < 3; j++) {
                    boxes[j] = game2.orderCount(tab, j) * game2.packSize(tab, j);

                    // Probe whether one more pack can be ordered.
                    int next = 0;
                    if (game2.tryAddOrder(tab, j)) {
                        game2.removeOrder(tab, j);
                        next = 1;
                    }
                    drawSpinner(dst, boxes[j], false, 0,
                                next + boxes[j], BaseCanvas.rgb(0x25, 0xe2, 0x1c), BaseCanvas.rgb(0x00, 0x33, 0x00),
                                board[j].left, board[j].top, board[j].width, board[j].height, rw, selected == j, font, -1);
                }

                break;
            }
            case STATE_RECIPE: {
                app.drawHeader(dst);

                font.drawString(dst, "Recipe", 20, 50, Graphics.TOP | Graphics.LEFT);

                BaseCanvas.drawInsetBevel(
                        dst,
                        BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                        new Rect(40, 80, 170, 85));
                BaseCanvas.drawInsetBevel(
                        dst,
                        BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                        new Rect(40, 200, 170, 45));

                // The three spinners show editedRecipe[0], [2] and [1] in that order, with the
                // same maximums as the clamps in onSelect, so each hides its plus sign exactly at
                // its limit.
                int rw = font.getStringWidth("8888") + 4;
                drawSpinner(dst, editedRecipe[0], false, 0, 20,
                            BaseCanvas.rgb(0x25, 0xe2, 0x1c), BaseCanvas.rgb(0x00, 0x33, 0x00),
                            90, 88, 110, 30, rw, selected == 0, font, 0);
                drawSpinner(dst, editedRecipe[2], false, 0, 10,
                            BaseCanvas.rgb(0x25, 0xe2, 0x1c), BaseCanvas.rgb(0x00, 0x33, 0x00),
                            90, 127, 110, 30, rw, selected == 1, font, 2);
                drawSpinner(dst, editedRecipe[1], false, 0, 7,
                            BaseCanvas.rgb(0x25, 0xe2, 0x1c), BaseCanvas.rgb(0x00, 0x33, 0x00),
                            90, 207, 110, 30, rw, selected == 2, font, 1);

                // Draw icons in the panels.
                app.iconFrames.drawFrame(dst, 50, 106, 5);
                app.iconFrames.drawFrame(dst, 50, 209, 3);

                // Cups per pitcher is computed from editedRecipe[1], so it follows the third
                // spinner while the player edits it.
                font.drawString(dst, (new StringBuffer()).append("Cups per pitcher: ").append(game2.queue.cupsPerPitcher(editedRecipe[1])).toString(), 20, 170, Graphics.TOP | Graphics.LEFT);

                // display cost per cup of the edited recipe
                if (game2.computeProfit() != Integer.MIN_VALUE) {
                    // Swaps the edited recipe into game2.supplies only for the length of this
                    // call, so that computeProfit() prices the edited copy. The live recipe must be
                    // restored right after. Otherwise an edit the player never confirmed would
                    // become the real recipe.
                    byte[] tmp = game2.supplies;
                    game2.supplies = editedRecipe;

                    font.drawString(dst, (new StringBuffer()).append("Cost per cup: ").append(GameMidlet.formatFixed(game2.computeProfit(), "$", ",", ".", true)).toString(), 20, 250, Graphics.TOP | Graphics.LEFT);

                    game2.supplies = tmp;
                }
                break;
            }

            case STATE_PRICE: {
                app.drawHeader(dst);

                font.drawString(dst, "Price", 30, 55, Graphics.TOP | Graphics.LEFT);
                font.drawString(dst, "Advertising", 30, 180, Graphics.TOP | Graphics.LEFT);

                BaseCanvas.drawInsetBevel(
                        dst,
                        BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                        new Rect(30, 85, 180, 80));
                BaseCanvas.drawInsetBevel(
                        dst,
                        BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                        new Rect(30, 205, 180, 60));

                // All spinners here share a value box as wide as 2000 formatted as money, plus 4
                // pixels, so both boxes line up.
                int rw = font.getStringWidth(GameMidlet.formatFixed(2000, "$", ",", ".", true)) + 4;
                drawSpinner(dst, priceValue, true, 0, 500,
                        BaseCanvas.rgb(0x25, 0xe2, 0x1c), BaseCanvas.rgb(0x00, 0x33, 0x00),
                        40, 120, 160, 30, rw, selected == 0, font, -1);
                drawSpinner(dst, adValue, true, 0, 2000,
                        BaseCanvas.rgb(0x25, 0xe2, 0x1c), BaseCanvas.rgb(0x00, 0x33, 0x00),
                        40, 220, 160, 30, rw, selected == 1, font, -1);

                // Profits are priceValue minus computeProfit(), the value the recipe screen shows
                // as cost per cup. Here it is priced with the live recipe in game2.supplies, since
                // nothing is swapped in.
                String stats = (new StringBuffer()).append("Profits: ").append(GameMidlet.formatFixed(priceValue - game2.computeProfit(), "$", ",", ".", true)).toString();

                font.drawString(dst, stats, 35, 90, Graphics.TOP | Graphics.LEFT);
                break;
            }

            case STATE_UPGRADES: {
                app.drawHeader(dst);

                String title = null;
                // lx is the x of the highlighted tab box: 163 for Location, and 197 for Equipment,
                // one 34-pixel step to the right.
                int lx = 163;
                switch (tab) {
                    case 0:
                        title = "Location";
                        break;
                    case 1:
                        title = "Equipment";
                        lx += 34;
                        break;
                }

                font.drawString(dst, title, 12, 45, Graphics.TOP | Graphics.LEFT);

                BaseCanvas.drawInsetBevel(dst,
                        BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                        new Rect(5, 70, 230, 200));

                // The tab box turns yellow while the tab row (selected 0) has focus. Focus on
                // selected 1 turns the item arrows' frame yellow instead.
                if (selected != 0) {
                    BaseCanvas.drawBorderBox(dst,
                            BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                            new Rect(lx, 36, 32, 34));
                } else {
                    BaseCanvas.drawBorderBox(dst,
                            BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0xf4, 0xf3, 0x77), BaseCanvas.rgb(0xf4, 0xf3, 0x77),
                            new Rect(lx, 36, 32, 34));
                }

                dst.setColor(BaseCanvas.rgb(0x00, 0x6e, 0x24));
                dst.drawLine(lx, 70, lx + 32, 70);

                stockIcons.drawFrame(dst, 165, 38, 7);
                stockIcons.drawFrame(dst, 199, 38, 6);

                if (tab == 0) {
                    // The location tab reads rent from a new Stage for locationIndex, and
                    // satisfaction and popularity for that index, so the player sees a location's
                    // figures before renting it.
                    locationThumbs.drawFrame(dst, 128, 82, locationIndex);
                    drawWrappedText(dst, MenuData.locationNames[locationIndex], 12, 82, 200, 180, 4);
                    drawWrappedText(dst, "Price", 12, 119, 100, 100, 4);
                    drawWrappedText(dst, GameMidlet.formatFixed(new Stage(locationIndex).rent, "$", ",", ".", true), 12, 139, 119, 20, 4);
                    drawWrappedText(dst, "(PerDay)", 12, 159, 119, 20, 4);
                    drawWrappedText(dst, "Popularity", 12, 184, 55, 20, 4);
                    drawWrappedText(dst, "Satisfaction", 12, 224, 55, 20, 4);
                    LemonadeApp.drawProgressBar(dst, 12, 252, 69, 6, game2.satisfaction[locationIndex]);
                    LemonadeApp.drawProgressBar(dst, 12, 211, 69, 6, game2.popularity[locationIndex] * 10 / 75);
                    dst.setColor(0x000000);
                    if (selected == 1) {
                        dst.setColor(BaseCanvas.rgb(0xff, 0xf0, 0x06));
                    }
                    dst.drawRoundRect(196, 216, 30, 25, 4, 4);
                    if (locationIndex > 0) {
                        hArrowSprite.drawFrame(dst, 200, 220, 0 + arrowFlash[0]);
                    }
                    if (locationIndex < 4) {
                        hArrowSprite.drawFrame(dst, 213, 220, 2 + arrowFlash[1]);
                    }
                } else {
                    upgradeIcons.drawFrame(dst, 150, 80, upgradeIndex);
                    drawWrappedText(dst, titleText, 12, 70, 200, 180, 4);
                    // Only the first wrapped page of the equipment description is drawn.
                    drawLines(dst, (Vector) textPages.elementAt(0), new Rect(12, 145, 300, 220), 4);
                    drawWrappedText(dst, GameMidlet.formatFixed(LemonadeGame.upgradeCost[upgradeIndex], "$", ",", ".", true), 12, 210, 100, 100, 4);
                    dst.setColor(0x000000);
                    if (selected == 1) {
                        dst.setColor(BaseCanvas.rgb(0xff, 0xf0, 0x06));
                    }
                    dst.drawRoundRect(199, 218, 30, 25, 4, 4);
                    if (upgradeIndex > 0) {
                        hArrowSprite.drawFrame(dst, 203, 222, 0 + arrowFlash[0]);
                    }
                    if (upgradeIndex < 5) {
                        hArrowSprite.drawFrame(dst, 216, 222, 2 + arrowFlash[1]);
                    }
                }
                break;
            }

            case STATE_STATS:
            case STATE_RESULTS: {
                String title = null;
                // lx is 157 for the Results tab and 191 for Stats. The results icon is drawn only
                // in STATE_RESULTS, so STATE_STATS shows a single tab.
                int lx = 157;

                if (tab == 1) {
                    lx += 34;
                    title = "Stats";
                } else {
                    title = "Results";
                }

                font.drawString(dst, title, 20, 15, Graphics.TOP | Graphics.LEFT);

                BaseCanvas.drawInsetBevel(dst,
                     BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                     new Rect(10, 40, 220, 220));

                if (selected != 0) {
                    BaseCanvas.drawBorderBox(dst,
                                BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                                new Rect(lx, 11, 33, 29));
                } else {
                    BaseCanvas.drawBorderBox(dst,
                                BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0xf4, 0xf3, 0x77), BaseCanvas.rgb(0xf4, 0xf3, 0x77),
                                new Rect(lx, 11, 33, 29));
                }

                dst.setColor(BaseCanvas.rgb(0x00, 0x6e, 0x24));
                dst.drawLine(lx, 40, lx + 33, 40);

                if (state == STATE_RESULTS) {
                    stockIcons.drawFrame(dst, 159, 13, 9);
                }

                stockIcons.drawFrame(dst, 193, 13, 8);

                // The results page lists the day's figures and one message chosen from
                // mainProblem(). Codes 0, 1 and 2 name serving time, price and recipe, 5 asks for
                // more customers, and any other code praises the day.
                if (tab == 0 && state != STATE_STATS) {
                    int complaint = game2.mainProblem();
                    String mainProblem = null;

                    // main customer complaint.
                    switch (complaint) {
                        case 0:
                            mainProblem = "Customers complained about long serving times.";
                            break;
                        case 1:
                            mainProblem = "Customers complained about your pricing.";
                            break;
                        case 2:
                            mainProblem = "Customers complained about your recipe.";
                            break;
                        case 5:
                            mainProblem = "Find a way to attract more customers to your stand.";
                            break;
                        default:
                            mainProblem = "Well done. Can you do better tomorrow?";
                    }

                    font.drawString(dst, "Cups Sold: " + game2.served_cnt, 18, 52, Graphics.TOP | Graphics.LEFT);
                    // Missed sales are the sum of the wait failures and the price failures.
                    font.drawString(dst, "You missed " + (game2.waitfail_cnt + game2.pricefail_cnt) + " sale(s)", 18, 52 + font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                    font.drawString(dst, "Satisfaction: " + game2.daySatisfaction() + "%", 18, 52 + 2 * font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                    drawWrappedText(dst, mainProblem, 20, 145, 200, 200, 4);
                } else {
                    // Total adds cash, stock worth and the amount spent on equipment, and
                    // Profit/Loss is that total minus startingCash. For example, cash 120, stock
                    // 30 and equipment 50 against a capital of 100 give a total of 200 and a
                    // profit of 100.
                    int total = game2.cash + game2.totalWorth() + game2.totalSpent;
                    font.drawString(dst, "Cash : " + GameMidlet.formatFixed(game2.cash, "$", ",", ".", true), 18, 52, Graphics.TOP | Graphics.LEFT);
                    font.drawString(dst, "Stock : " + GameMidlet.formatFixed(game2.totalWorth(), "$", ",", ".", true), 18, 52 + font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                    font.drawString(dst, "Equipment : " + GameMidlet.formatFixed(game2.totalSpent, "$", ",", ".", true), 18, 52 + 2 * font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                    font.drawString(dst, "Total : " + GameMidlet.formatFixed(total, "$", ",", ".", true), 18, 52 + 3 * font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                    font.drawString(dst, "Capital : " + GameMidlet.formatFixed(game2.startingCash, "$", ",", ".", true), 18, 52 + 4 * font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                    font.drawString(dst, "Profit/Loss : " + GameMidlet.formatFixed((total - game2.startingCash), "$", ",", ".", true), 18, 52 + 5 * font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                }

                break;
            }

            case STATE_DIALOG:
            case STATE_EXIT: {
                drawHeader(dst);
                drawWrappedText(dst, dialogMessage, 30, 85, 180, 190, 4);
                break;
            }

            case STATE_SPLASH: {
                dst.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            }

            case STATE_CHALLENGE_DONE: {
                drawHeader(dst);
                drawWrappedText(dst, "Challenge finished!", 30, 85, 180, 190, 4);

                String s1 = GameMidlet.formatFixed(game2.startingCash, "$", ",", ".", true);
                String s2;

                // Uses the same total and profit formulas as the stats page.
                s2 = GameMidlet.formatFixed(game2.cash + game2.totalWorth() + game2.totalSpent - game2.startingCash, "$", ",", ".", true);

                String s3 = GameMidlet.formatFixed(game2.cash + game2.totalWorth() + game2.totalSpent, "$", ",", ".", true);

                font.drawString(dst, "Capital : " + s1, 30, 105 + (1) * font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
                font.drawString(dst, "Profit/Loss : " + s2, 30, 105 + 2 * (font.getLineHeight()), Graphics.TOP | Graphics.LEFT);
                font.drawString(dst, "Total : " + s3, 30, 105 + 3 * (font.getLineHeight()), Graphics.TOP | Graphics.LEFT);

                break;
            }

            case STATE_BANKRUPT: {
                drawHeader(dst);
                drawWrappedText(dst, "Bankruptcy\nGame over", 30, 85, 180, 190, 4);
                break;
            }
        }
    }

    /**
     * Draws a value box with a minus sign on its left and a plus sign on its right, positioned at
     * (x1, y1) by translating the Graphics; the translations are undone at the end so the caller
     * keeps its origin. openButton marks the focused spinner with a dark green fill and yellow
     * outline and lets leftHeld and rightHeld nudge the signs. black is an iconFrames frame drawn
     * on the left, or -1 for none. coffee is the value box width, and ccm gives the line height.
     */
    private void drawSpinner(Graphics dst, int value, boolean moneyFormat, int min, int max,
                             int borderColor, int fillColor, int x1, int y1, int width, int height,
                             int coffee, boolean openButton, BitmapFont ccm, int black) {

        dst.translate(x1, y1);

        if (openButton) {
            borderColor = BaseCanvas.rgb(12, 86, 26);
            fillColor = BaseCanvas.rgb(244, 243, 119);
        }

        dst.setColor(borderColor);
        dst.fillRect(0, 0, width, height);
        dst.setColor(fillColor);
        dst.drawRect(0, 0, width, height);

        // Optional icon on the left of the spinner.
        int padding = 2;
        int icon = height / 2 - app.iconFrames.getFrameHeight() / 2;
        int shiftIcon = padding + app.iconFrames.getFrameWidth();
        // With an icon, the rest of the spinner is shifted right by the icon width plus 2 and
        // narrowed by the same amount, so the box and signs center in the space that remains. This
        // extra translation is reversed before the final one.
        if (black != -1) {
            app.iconFrames.drawFrame(dst, padding, icon, black);
            dst.translate(shiftIcon, 0);
            width -= shiftIcon;
        }

        Rect size = new Rect();
        size.width = coffee;
        size.height = Math.min(ccm.getLineHeight() + 4, height - 2);
        // The value box is centered in the remaining width. Its height is one line plus 4, but at
        // most height - 2. For a width of 110 and coffee 40, it starts at x 35.
        size.left = width / 2 - size.width / 2;
        size.top = height / 2 - size.height / 2;

        dst.setColor(0x009933);
        dst.fillRect(size.left, size.top, size.width, size.height);

        dst.setColor(BaseCanvas.rgb(0x00, 0x6e, 0x24));
        dst.drawRect(size.left, size.top, size.width, size.height);

        String text = null;
        if (moneyFormat)
            text = GameMidlet.formatFixed(value, "$", ",", ".", true);
        else
            text = String.valueOf(value);

        // The number is right-aligned 2 pixels inside the box and vertically centered on one font
        // line.
        font.drawString(dst, text, size.left + size.width - 2, size.top + size.height / 2 - ccm.getLineHeight() / 2, Graphics.TOP | Graphics.RIGHT);

        // Minus sign on the left.
        Rect rect = new Rect(-1, -1, 10, 2);
        // The minus sign is a 10 × 2 panel centered in the gap left of the box, at x size.left / 2
        // - 5. It is drawn only while value > min.
        rect.left = (size.left) / 2 - (rect.width / 2);
        rect.top = height / 2;

        if (openButton && leftHeld) {
            ++rect.left;
            ++rect.top;
        }

        if (value > min) {
            BaseCanvas.drawPanel(dst, rect, BaseCanvas.rgb(244, 243, 119));
        }

        // Plus sign on the right.
        rect.left = -1;
        rect.top = -1;
        rect.width = 10;
        rect.height = 8;
        // The plus sign is centered in the gap right of the box and drawn only while value < max,
        // which is how a spinner shows that it has reached its limit.
        rect.left = (size.left + size.width) + ((width - (size.left + size.width)) / 2) - (rect.width / 2);
        rect.top = height / 2 - 3;

        if (openButton && rightHeld) {
            ++rect.left;
            ++rect.top;
        }
        if (value < max) {
            drawTick(dst, rect, BaseCanvas.rgb(244, 243, 119));
        }

        if (black != -1)
            dst.translate(-shiftIcon, 0);

        dst.translate(-x1, -y1);
    }

    /**
     * Draws a plus sign inside size: a 2-pixel horizontal bar through the middle and a 2-pixel
     * vertical bar in color tic, then black shadow lines on the right and bottom, with the
     * vertical shadow broken around the bar. The Graphics is translated to the rectangle and back.
     */
    private static final void drawTick(Graphics dst, Rect size, int tic) {
        dst.translate(size.left, size.top);
        BaseCanvas.drawPanel(dst, new Rect(0, size.height / 2 - 1, size.width, 2), tic);
        dst.setColor(tic);
        dst.drawLine(size.width / 2 - 1, 0, size.width / 2 - 1, size.height);
        dst.drawLine(size.width / 2, 0, size.width / 2, size.height);

        dst.setColor(0x0);

        dst.drawLine(size.width / 2 + 1, 1, size.width / 2 + 1, size.height / 2 - 2);
        dst.drawLine(size.width / 2 + 1, size.height / 2 + 2, size.width / 2 + 1, size.height);

        dst.drawLine(size.width / 2 - 1, size.height + 1, size.width / 2 + 1, size.height + 1);

        dst.translate(-size.left, -size.top);
    }

    /**
     * Draws one wrapped page, stepping one font line height per line from bounds.top. stroke 1
     * centers each line on the box; any other value left-aligns it at bounds.left.
     */
    private void drawLines(Graphics graphics, Vector lines, Rect bounds, int stroke) {
        for (int i = 0; i < lines.size(); ++i) {
            if (stroke == 1) {
                font.drawString(graphics, (String) lines.elementAt(i),
                        bounds.left + bounds.width / 2, bounds.top + i * font.getLineHeight(), Graphics.TOP | Graphics.HCENTER);
            } else {
                font.drawString(graphics, (String) lines.elementAt(i),
                        bounds.left, bounds.top + i * font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Wraps input to a w × h box with BaseCanvas.wrapText and draws it at (x, y), centered on the
     * box when anchor is 1 and left-aligned otherwise. The returned Vector holds the pages, each a
     * Vector of line Strings; the help screen reads page 0 to count the title's lines. Each page's
     * lines start again from y.
     */
    private Vector drawWrappedText(Graphics dst, String input, int x, int y, int w, int h, int anchor) {
        Vector v = BaseCanvas.wrapText(input, new Rect(0, 0, w, h), font);
        for (int i = 0; i < v.size(); ++i) {
            Vector cur = (Vector) v.elementAt(i);
            for (int j = 0; j < cur.size(); ++j) {
                if (anchor == 1)
                    font.drawString(dst, (String) cur.elementAt(j), x + w / 2, y + j * font.getLineHeight(), Graphics.HCENTER | Graphics.TOP);
                else
                    font.drawString(dst, (String) cur.elementAt(j), x, y + j * font.getLineHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        return (v);
    }

    /**
     * Draws the logo at (18, 5) and the standard bevelled panel at (20, 78, 200, 195). The main,
     * help, sound, dialog and end screens draw their text into that panel.
     */
    private void drawHeader(Graphics dst) {
        dst.setColor(BaseCanvas.rgb(0x00, 0x6e, 0x24));
        dst.fillRect(0, -1, 0, 0);
        dst.setColor(0x000000);
        dst.drawLine(0, -1, 0, -1);

        dst.drawImage(logoImage, 18, 5, Graphics.TOP | Graphics.LEFT);
        BaseCanvas.drawInsetBevel(dst,
                BaseCanvas.rgb(0x00, 0x6e, 0x24), BaseCanvas.rgb(0x00, 0x33, 0x00), BaseCanvas.rgb(0xb9, 0xff, 0xc8),
                new Rect(20, 78, 200, 195));
    }

    /**
     * Draws a highlight bar behind the row given by the selected field, then the non-null labels,
     * each offset slm pixels from bounds.left. Rows are one font line high when all items fit,
     * otherwise bounds.height / items.length, with 3 pixels between rows. For 6 items in a
     * 171-pixel box with a 16-pixel line height, 96 pixels fit, so row 3 is highlighted at
     * bounds.top + 3 * 19.
     */
    private void drawMenuItems(Graphics g, String[] items, Rect bounds, int selection, BitmapFont font, int slm) {

        Rect base = new Rect(bounds);
        Rect bh = null;

        if (items.length * font.getLineHeight() <= bounds.height) {
            bh = new Rect(bounds.left, bounds.top + selected * this.font.getLineHeight() + selected * 3, bounds.width, font.getLineHeight());
        } else {
            int hl = bounds.height / items.length;
            bh = new Rect(bounds.left, bounds.top + selected * hl + selected * 3, bounds.width, hl);
        }

        g.setColor(0x000000);
        g.fillRect(bh.left, bh.top, bh.width, bh.height);
        g.setColor(BaseCanvas.rgb(0xff, 0xf0, 0x06));
        g.drawRect(bh.left, bh.top, bh.width, bh.height);

        // Labels are moved down by half the difference between row height and line height, so they
        // sit centered in their rows.
        base.top = base.top + (bh.height / 2) - (font.getLineHeight() / 2);

        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                font.drawString(g, items[i], base.left + slm, base.top, Graphics.TOP | Graphics.LEFT);
            }
            base.top = base.top + bh.height + 3;
        }
    }
}

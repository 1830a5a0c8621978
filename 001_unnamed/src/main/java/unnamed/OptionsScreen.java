/*
 * Builds a settings form from the midlet's current values: language, sound, AI difficulty and two
 * frag limits, each shown as a label item followed by its picker or number field. The screen acts
 * as its own ChoiceListener. handle returns to the parent form on cancel-type events, or on
 * confirm copies every choice back into the midlet, saves, and shows the main menu again.
 */
package unnamed;

import galdetra.GaldetraMidlet;

public final class OptionsScreen extends MenuForm
        implements ChoiceListener
{
    private ItemPicker soundChoice;
    private LabelItem soundItem;
    private ItemPicker languageChoice;
    private LabelItem languageItem;
    private LabelItem deadmatchItem;
    private ItemPicker difficultyChoice;
    private LabelItem difficultyItem;
    private NumberField deadmatchField;
    private LabelItem galdetraItem;
    private NumberField galdetraField;

    private Language strings;

    private GaldetraMidlet midlet;

    public OptionsScreen(GaldetraMidlet midlet, MainMenuScreen mainMenu)
    {
        super(midlet, mainMenu, null, null, null, null, mainMenu.backgroundImage, null);
        // Form-level events reach handle through this listener.
        super.listener = this;

        this.midlet = midlet;

        strings = new Language("options.", midlet.language, midlet.getLogCollector());
        setTitleAndImage(strings.translate("options.title", "Options"), null, false);

        // The initial selection is midlet.language, used as an index into the language list.
        languageChoice = new ItemPicker(Language.listLanguages(false),
                null,
                strings.translate("options.lang.ticker", "Select game language"),
                midlet.language,
                this);
        languageItem = new LabelItem(strings.translate("options.lang.label", "Language"),
                languageChoice);

        // Index 0 is On, so the picker starts at 0 when sound is enabled; handle reads the same
        // mapping back.
        soundChoice = new ItemPicker(new String[]
        {
            strings.translate("options.sound.on", "On"),
            strings.translate("options.sound.off", "Off")
        }, null, strings.translate("options.sound.ticker",
                "Enable or disable sounds in the game. ATTENTION! Turning on can cause slowing down or suspension of the game."),
                midlet.soundEnabled ? 0 : 1, this);
        soundItem = new LabelItem(strings.translate("options.sound.label", "Sound"),
                soundChoice);

        difficultyChoice = new ItemPicker(new String[] {
            strings.translate("options.aidif0", "Easy"),
            strings.translate("options.aidif1", "Medium"),
            strings.translate("options.aidif2", "Hard")
        }, null, strings.translate("options.aidifticker", "Please select difficulty level"), midlet.aiDifficulty, this);
        difficultyItem = new LabelItem(strings.translate("options.aidiflabel", "Difficulty"), difficultyChoice);
        difficultyChoice.parent = difficultyItem;

        // Half the form width, with a floor of 80 px: a 120 px form gives 60, raised to 80.
        int fieldWidth = getWidth() / 2;
        if (fieldWidth < 80) fieldWidth = 80;

        // Both fields start with the midlet's current limits as text.
        deadmatchField = new NumberField(midlet.deadmatchFragLimit + "", strings.translate("options.deadmatchlimit", "Deadmatch frag limit"), fieldWidth, 2, 2,
            strings.translate(".ok", "OK"), strings.translate(".cancel", "Cancel"));
        deadmatchField.setLabel(strings.translate("options.deadmatchlimit.ticker", "Please select deadmatch mode frag limit"));
        galdetraField = new NumberField(midlet.galdetraFragLimit + "", strings.translate("options.chopperballlimit", "Galdetra frag limit"), fieldWidth, 2, 2,
            strings.translate(".ok", "OK"), strings.translate(".cancel", "Cancel"));
        galdetraField.setLabel(strings.translate("options.chopperballlimit.ticker", "Please select galdetra mode frag limit"));
        galdetraItem = new LabelItem(strings.translate("options.chopperballlimit", "Galdetra frag limit"), galdetraField);
        deadmatchItem = new LabelItem(strings.translate("options.deadmatchlimit", "Deadmatch frag limit"), deadmatchField);
        deadmatchField.parent = deadmatchItem;
        galdetraField.parent = galdetraItem;

        setLeftLabel(strings.translate(".ok", "OK"));
        setRightLabel(strings.translate(".cancel", "Cancel"));

        // Items are added label-first, so position 0 is the language label and 1 its picker;
        // selectItem(1) after init focuses the language picker.
        addItem(languageItem);
        addItem(languageChoice);
        languageChoice.parent = languageItem;
        addItem(soundItem);
        addItem(soundChoice);
        addItem(difficultyItem);
        addItem(difficultyChoice);
        soundChoice.parent = soundItem;
        addItem(deadmatchItem);
        addItem(deadmatchField);
        addItem(galdetraItem);
        addItem(galdetraField);
        init();
        selectItem(1);
        showForm();
    }

    /**
     * Always returns 0; other events and subjects are ignored.
     */
    public final int handle(int event, Object subject, Object target)
    {
            /* Events 2 and 3 leave the screen, event 1 stores the settings. */
            if (subject == this && (event == 3 || event == 2)) {
            super.parentForm.showForm();
        } else if (subject == this && event == 1) {
            try {
                // Values are applied one by one: a non-numeric frag-limit field makes parseInt
                // throw, and the catch leaves language and sound already changed, the remaining
                // values and saveSettings skipped, and this screen still shown.
                midlet.language = languageChoice.selectedIndex;
                midlet.setSoundEnabled(soundChoice.selectedIndex == 0);
                midlet.deadmatchFragLimit = Integer.parseInt(deadmatchField.getText());
                midlet.galdetraFragLimit = Integer.parseInt(galdetraField.getText());
                midlet.aiDifficulty = difficultyChoice.selectedIndex;
                midlet.saveSettings();
                ((MainMenuScreen) super.parentForm).dispatchCommand(-1);
                ((MainMenuScreen) super.parentForm).showForm();
            } catch (Exception e) {
            }
        }

        return 0;
    }
}

/*
 * Menu form where the player picks a game type and a map. loadMaps reads a binary index from
 * /maps/index, giving each map's flags, name, subtitle, preview flag and scale, and groups map
 * indexes under every game type whose bit is set. buildChoices rebuilds both pickers, listing only
 * the maps of the chosen type and preselecting by name. handle triggers a rebuild when the type
 * changes and records the last type and map on the midlet, and buildChoices reads those values on
 * the first build. The getters map the picker selections back to a type id, a map name and a
 * scale.
 */
package unnamed;

import galdetra.GaldetraMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CreateGameScreen
    extends MenuForm
    implements ChoiceListener
{
    /**
     * Ids serve as bit positions in the map flags. The per-type arrays are indexed by picker
     * position, which matches the id here because the ids are 0 and 1 in order.
     */
    private static final int[] gameTypeIds = {0, 1};
    private static final String[] gameTypeNames = {"Deadmatch", "Galdetra"};
    private String[] visibleMapNames;
    private String[] mapNames;
    private String[] mapSubtitles;
    private CachedImage[] mapPreviews;
    private float[] mapScales;
    
    private int[] mapFlags;
    /**
     * Number of maps listed under each game type.
     */
    private int[] mapCounts;
    /**
     * Row j lists, in index-file order, the global indexes of the first mapCounts[j] maps of game
     * type j.
     */
    private int[][] mapIndexes;
    
    private GaldetraMidlet midlet3;    
    private ItemPicker gameTypeChoice;
    private ItemPicker mapChoice;
    private String gameTypeLabel;
    private String gameTypeTicker;
    private String  mapLabel;
    private String  mapTicker;
    private String okLabel;
    private String cancelLabel;

    public CreateGameScreen(GaldetraMidlet m, MenuForm r, ChoiceListener listener)
    {
        super(m, r, null, null, null, null,
            m.getBackground(),
            listener);
        midlet3 = m;

        Language lang = new Language("creategame.",m.language, m.getLogCollector()); 

        // The title is shown only on screens taller than 220 pixels.
        if (getHeight() > 220)
        {
            setTitleAndImage(
                lang.translate("creategame.title", "Create game"),
                null,
                false);
        } 
        
        gameTypeLabel = lang.translate("creategame.gametype", "Game type");
        gameTypeTicker = lang.translate("creategame.gametypeticker", "Please select game type");
        mapLabel = lang.translate("creategame.map", "Select map");
        mapTicker = lang.translate("creategame.mapticker", "Please select map");
        okLabel = lang.translate(".ok", "OK");
        cancelLabel = lang.translate(".cancel", "Cancel");

        setLeftLabel(okLabel);
        setRightLabel(cancelLabel);

        // loadMaps creates the pickers and items through buildChoices before init, selectItem and
        // showForm run; if loading fails, no pickers are created.
        loadMaps();
        init();
        selectItem(1);
        showForm();
    }

    private void loadMaps()
    {
        try
        {
            InputStream is;
            if ((is = getClass().getResourceAsStream("/maps" + "/" + "index")) == null)
            {
                throw new IOException("Maps index file not found");
            }
            
            try
            {
                DataInputStream dis = new DataInputStream(is);
                // Each record holds flags as an int, name and subtitle as UTF strings, a preview
                // boolean and a scale float, in that order.
                int mapCount = dis.readInt();
                
                mapFlags = new int[mapCount];
                mapNames = new String[mapCount];
                mapSubtitles = new String[mapCount];
                mapPreviews = new CachedImage[mapCount];
                mapScales = new float[mapCount];
                
                mapCounts = new int[gameTypeIds.length];
                // Each row is sized for the worst case of every map supporting that type.
                mapIndexes = new int[gameTypeIds.length][mapCount];
                
                for (int i = 0; i < mapCount; i++)
                {
                    mapFlags[i] = dis.readInt();                    
                    
                    // Each bit of the flags marks a game type the map supports
                    for (int j = 0; j < gameTypeIds.length; j++)
                    {
                        // For example, flags 3 list the map under both types, flags 2 only under
                        // Galdetra.
                        if ((mapFlags[i] & (1 << gameTypeIds[j])) != 0)
                        {
                            // The post-increment takes the current count as the free slot and then
                            // grows the count.
                            int m = mapCounts[j]++;
                            mapIndexes[j][m] = i;
                        }
                    }
                    
                    mapNames[i] = dis.readUTF(); 
                    mapSubtitles[i] = dis.readUTF(); 
                    // The preview flag is read before the scale because of stream order, although
                    // it is used after.
                    boolean hasPreview = dis.readBoolean();
                    mapScales[i] = dis.readFloat();
                    if (hasPreview)
                    {
                        // A map named island would load /maps/island/preview.gpf; maps without a
                        // preview keep a null entry.
                        mapPreviews[i] = new CachedImage("/maps" + "/" + mapNames[i] + "/preview" + ".gpf");
                    }                    
                }
                
                // First build: the pickers start from the midlet's last type and map, and no
                // relayout is needed yet.
                buildChoices(false, true);
            }
            finally
            {
                is.close();
            }
        }
        catch (Exception e)
        {
            // A failure is logged and leaves the arrays filled only up to the failing record.
            midlet3.getLogCollector().log("Can't read map list", e);
        }
    }

    /**
     * Releases every loaded preview and skips the null entries of maps without one.
     */
    public final void onDispose()
    {
        if (mapPreviews != null)
        {
            for (int i = 0; i < mapPreviews.length; i++)
            {
                CachedImage img;
                if ((img = mapPreviews[i]) != null)
                {
                    img.release();
                }
            }
        }
    }    
    
    /**
     * On the first build, the type comes from midlet3.lastGameType. Later builds take the current
     * game type selection and keep the current map if its name is listed for the new type;
     * otherwise the first map is selected. Switching types with map x selected keeps x only if x
     * is flagged for the new type too.
     */
    private void buildChoices(boolean updateForm, boolean initForm)
    {
        int gameTypeId = midlet3.lastGameType;
        String l = midlet3.lastMapName;
        System.out.println("LastSelectedMap: "  + l);
        // The old map name must be read here, before mapChoice is replaced below.
        String selectedMapName = (initForm) ? l : getSelectedMapName();
        
        if (initForm)
        {
            gameTypeChoice = new ItemPicker(
                gameTypeNames,
                null,
                gameTypeTicker,
                midlet3.lastGameType, this);
        }
        else
        {
            gameTypeId = gameTypeChoice.selectedIndex;
        }
        
        int count = mapCounts[gameTypeId];
        visibleMapNames = new String[count];
        int selectIndex = 0;
        // Aligned with visibleMapNames and may hold nulls for maps without a preview.
        CachedImage[] mapsPreview = new CachedImage[count]; 
        
        for (int i = 0; i < count; i++)
        {
            int index = mapIndexes[gameTypeId][i];
            visibleMapNames[i] = mapNames[index];
            mapsPreview[i] = mapPreviews[index];
            if (visibleMapNames[i].equals(selectedMapName))
            {
                selectIndex = i;
            }
        }
        
        mapChoice = new ItemPicker(
            visibleMapNames,
            mapsPreview,
            mapTicker,
            selectIndex, this);

        mapChoice.setPadding(2, 2);
        gameTypeChoice.setPadding(2, 2);
        
        // The items go back in the order label, type picker, label, map picker, so selectItem(1)
        // focuses the type picker.
        clearItems();
        
        LabelItem i1 = new LabelItem(gameTypeLabel, gameTypeChoice);
        LabelItem i2 = new LabelItem(mapLabel, mapChoice);
        
        addItem(i1);
        addItem(gameTypeChoice);
        addItem(i2);
        addItem(mapChoice);
        
        selectItem(1);
        
        // Only a form that is already shown needs its items laid out again.
        if (updateForm)
        {
            layoutItems();
        }        
    }
    
    public final String getSelectedMapName()
    {
        return visibleMapNames[mapChoice.selectedIndex];
    }

    public final int getSelectedGameType()
    {
        return gameTypeIds[gameTypeChoice.selectedIndex];
    }
    
    public final float getSelectedMapScale()
    {
        // Turns the visible map position back into a global map index through the row for the
        // selected type.
        return mapScales[mapIndexes[gameTypeChoice.selectedIndex][mapChoice.selectedIndex]];
    }    
 
    /**
     * Ignores eventId and data and always returns 0. After a type change, the stored map name is
     * read from the rebuilt map picker.
     */
    public final int handle(int eventId, Object source, Object data)
    {
        if (source == gameTypeChoice)
        {
            buildChoices(true, false);
            midlet3.lastGameType = gameTypeChoice.selectedIndex; 
            midlet3.lastMapName = getSelectedMapName();
        }
        else if (source == mapChoice)
        {
            System.out.println("Selected map: " + getSelectedMapName());
            midlet3.lastMapName =  getSelectedMapName();
        }        
        
        return 0;
    }
}

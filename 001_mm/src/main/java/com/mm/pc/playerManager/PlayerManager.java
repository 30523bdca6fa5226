/*
 * Keeps one video player per numbered cell of a grid window and drives those players from two
 * directions: caller commands and window events. Callers register cameras by index. A player is
 * built for each camera, and commands are either run on the player directly or bound into tasks
 * queued on a shared task center. Window events such as page turns, maximize and restore, and
 * cell-count changes are turned into batch play, stop, pause or resume actions by looking up a
 * Strategy rule for each case. Player and window callbacks are forwarded to an optional event
 * listener, keyed by the player's index. State shared across methods: the index-keyed player and
 * camera maps, the front-to-background "brother" maps, and a one-shot flag that suppresses the
 * page-change actions right after a resize.
 */
package com.mm.pc.playerManager;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.SurfaceView;

import com.mm.android.stream.client.RtspClient;
import com.mm.pc.camera.Camera;
import com.mm.pc.camera.Time;
import com.mm.pc.player.FilePlayer;
import com.mm.pc.player.IPlayer;
import com.mm.pc.player.IPlayerListener;
import com.mm.pc.player.Player;
import com.mm.pc.player.PlayerFactory;
import com.mm.pc.task.ITask;
import com.mm.pc.task.PlayerPauseTask;
import com.mm.pc.task.PlayerPlayTask;
import com.mm.pc.task.PlayerResumeTask;
import com.mm.pc.task.PlayerSeekTask;
import com.mm.pc.task.PlayerStopTask;
import com.mm.pc.task.TaskProcessorCenter;
import com.mm.pc.task.TaskQueueAdjuest;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindow;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.WindowComponent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayerManager implements IPlayerManager, IPlayerListener, IWindowListener
{
    /**
     * These values match Strategy's V_ACTION_ values, which Strategy.get returns.
     */
    private static final int ACTION_PLAY = 0;
    private static final int ACTION_STOP = 1;
    private static final int ACTION_PAUSE = 2;
    private static final int ACTION_RESUME = 3;
    /**
     * Cell index to player. Its key set is what hasPlayer tests, so almost every per-index method
     * silently does nothing for an index that is absent here.
     */
    private Map<Integer, IPlayer> allPlayers = new HashMap<Integer, IPlayer>();
    /**
     * Maps the player currently at an index to its background player. Keys and values are player
     * objects, not indexes, so an entry follows the player even when the index later holds another
     * one.
     */
    private Map<IPlayer, IPlayer> brotherPlayers;
    /**
     * Cell index to camera. A value may be null after addCamera(index, null), so containsKey can
     * be true while get returns null.
     */
    private Map<Integer, Camera> allCameras = new HashMap<Integer, Camera>();
    /**
     * Maps a front camera to its background camera. As a HashMap, lookups rely on Camera's equals
     * and hashCode.
     */
    private Map<Camera, Camera> brotherCameras;
    private IEventListener eventListener;
    /**
     * Set true at the end of onMaximineWindowSize and onResumeWindowSize. The next onPageChange
     * then skips its stop and play strategy and clears the flag.
     */
    private boolean isSkipPageChange;
    /**
     * Assigned only by the WindowComponent constructor. With the no-argument constructor it stays
     * null until a subclass sets it, and every window-facing method needs it.
     */
    protected IWindowComponent winComponent;
    /**
     * Every asynchronous command is added here together with TaskQueueAdjuest.instance(). uninit
     * shuts it down.
     */
    private TaskProcessorCenter taskCenter;
    /**
     * Queried as get(condition, subCondition, default). The default is the action code used when
     * no rule is set for that pair.
     */
    private Strategy strategy;
    
    @SuppressLint("UseSparseArrays")
    public PlayerManager()
    {
        this.brotherPlayers = new HashMap<IPlayer, IPlayer>();
        this.brotherCameras = new HashMap<Camera, Camera>();
        this.isSkipPageChange = false;
        this.taskCenter = new TaskProcessorCenter();
        this.strategy = new Strategy();
    }
    
    public PlayerManager(WindowComponent winComponent)
    {
        this();
        this.winComponent = winComponent;
        // Registers this manager with the window component, so window callbacks such as
        // onPageChange and onSplitNumber arrive here.
        winComponent.setWindowListener(this);
    }
    
    /**
     * Native stream startup depends on the C_INIT_MODEL rule for HSSDK being V_BOOL_TRUE. uninit
     * reads the same value. Replacing the strategy in between can leave startup and cleanup
     * unbalanced.
     */
    @Override
    public void init()
    {
        // With the V_BOOL_FALSE default, native startup is skipped unless a rule has been set to
        // true before init.
        int ret = strategy.get(Strategy.C_INIT_MODEL, Strategy.SUB_C_INIT_MODEL_HSSDK,
                Strategy.V_BOOL_FALSE);
        if (ret == Strategy.V_BOOL_TRUE)
            RtspClient.nativeStartUP();
    }
    
    @Override
    public void uninit()
    {
        // The task center is shut down before the native library is cleaned up.
        taskCenter.shutdown();
        int ret = strategy.get(Strategy.C_INIT_MODEL, Strategy.SUB_C_INIT_MODEL_HSSDK,
                Strategy.V_BOOL_FALSE);
        if (ret == Strategy.V_BOOL_TRUE)
            RtspClient.nativeCleanUP();
    }
    
    public void setPageCount(int pageCount)
    {
        
    }
    
    @Override
    public void setEventListener(IEventListener eventListener)
    {
        this.eventListener = eventListener;
    }
    
    @Override
    public void setCameras(Map<Integer, Camera> cameras)
    {
        // Only indexes present in the given map are touched. Cells already registered under other
        // indexes keep their players and cameras.
        Set<Integer> indexs =  cameras.keySet();
        for (Integer index : indexs)
        {
            // The old player, and its brother if any, lose their listeners before the stop is
            // queued.
            removePlayerListenerIfExist(index);
            stopAsync(index);
            Camera camera = cameras.get(index);
            // The index is baked into the player, so its callbacks report this index through
            // getIndex.
            IPlayer player = PlayerFactory.createPlayer(camera, this, index);
            allPlayers.put(index, player);
            allCameras.put(index, camera);
            winComponent.insertCellWindow(index);
        }
    }
    
    /**
     * key is logical index
     */
    @Override
    public Camera getCamera(int index)
    {
        return this.allCameras.containsKey(index) ? allCameras.get(index) : null;
    }
    
    @Override
    public Camera getBrotherCamera(int index)
    {
        // Two lookups: index to camera, then camera to brother. The result is null if either step
        // finds nothing.
        if (!allCameras.containsKey(index))
            return null;
        
        Camera camera = this.allCameras.get(index);
        return brotherCameras.containsKey(camera) ? brotherCameras.get(camera) : null;
    }
    
    /**
     * Key is index of camera and value is camera
     */
    @Override
    public Map<Integer, Camera> getAllCameras()
    {
        // Returns the field itself, so changes made by the caller change this manager's camera
        // map.
        return this.allCameras;
    }
    
    /**
     * Listeners are detached before the stop is queued. A null camera is stored for the index and
     * gets a cell window, but no new player is created, and the old one is dropped.
     */
    @Override
    public void addCamera(int index, Camera camera)
    {
        removePlayerListenerIfExist(index);
        stopAsync(index);
        
        if (null != camera)
        {
            IPlayer player = PlayerFactory.createPlayer(camera, this, index);
            allPlayers.put(index, player);
        }
        else
        {
            allPlayers.remove(index);
        }
        
        allCameras.put(index, camera);
        winComponent.insertCellWindow(index);
        Log.d("PC", "Add camera(" + index + "): " + camera);
    }
    
    /**
     * Swaps the front and background pair at an index. Returns false when the index has no camera
     * or that camera has no brother.
     */
    @Override
    public boolean switchPlayer(int index, boolean isStopFrontPlayer)
    {
        if (!allCameras.containsKey(index))
            return false;
        
        // Example: index 3 holds camera A with player P, and the brother maps hold A to B and P to
        // Q. After the swap, index 3 holds B and Q, and the maps also hold B to A and Q to P. A
        // second call therefore swaps back.
        Camera frontCamera = allCameras.get(index);
        if (!brotherCameras.containsKey(frontCamera))
            return false;
        
        Camera backgroundCamera = brotherCameras.get(frontCamera);
        IPlayer frontPlayer = allPlayers.get(index);
        IPlayer backgroundPlayer = brotherPlayers.get(frontPlayer);
        
        if (isStopFrontPlayer)
        {
            // This runs before allPlayers is updated, because stopAsyncInside looks the player up
            // by index. Moving it after the put would stop the background player instead.
            stopAsyncInside(index, true);
        }
        else
        {
            // A null view keeps the front player's stream running but drops its surface, so it can
            // later be switched back in without a restart.
            frontPlayer.reInitView(null);
        }
        
        // The new front player gets no window here. play or playAsync attaches the cell's window
        // to it.
        allCameras.put(index, backgroundCamera);
        allPlayers.put(index, backgroundPlayer);
        
        brotherCameras.put(backgroundCamera, frontCamera);
        brotherPlayers.put(backgroundPlayer, frontPlayer);
        return true;
    }
    
    /**
     * The brother player is created with index baseIndex + index. For example, base 100 and index
     * 3 give 103, and all callbacks from that player report 103. camera must not be null, because
     * toString is called on it. Returns false only when no camera is registered at index. A
     * brother already there is stopped.
     */
    @Override
    public boolean addBrotherCamera(int index, int baseIndex, Camera camera)
    {
        if (!allCameras.containsKey(index))
            return false;
        
        // Stops and unlinks any brother already paired with this cell before the new one is
        // linked.
        removeBrotherCameraInside(index);
        brotherCameras.containsKey(camera);
        
        Camera orgCamera = allCameras.get(index);
        // The pairing is keyed by the cell's current camera and player. A later switchPlayer looks
        // the pair up through them.
        brotherCameras.put(orgCamera, camera);
        int brotherIndex = baseIndex + index;
        IPlayer oldPlayer = allPlayers.get(index);
        // The brother player is created but not started and gets no window until it is switched in
        // and played.
        IPlayer brotherPlayer = PlayerFactory.createPlayer(camera, this, brotherIndex);
        brotherPlayers.put(oldPlayer, brotherPlayer);
        Log.d("PC", "Add brother camera(" + brotherIndex + "): " + camera.toString());
        
        return true;
    }
    
    public void removeBrotherCamera(int index)
    {
        removeBrotherCameraInside(index);
    }
    
    @Override
    public void removeCamera(int index)
    {
        // Order matters here. The stop and the brother removal both look up the camera and player
        // by index, so they must run before those entries are removed from the maps.
        removePlayerListenerIfExist(index);
        stopAsync(index);
        removeBrotherCameraInside(index);
        
        if (allCameras.containsKey(index))
        {
            Log.d("PC", "Remove camera: " + allCameras.get(index));
            allCameras.remove(index);
        }
        
        if (allPlayers.containsKey(index))
        {
            Log.d("PC", "Remove player: " + allPlayers.get(index));
            allPlayers.remove(index);
        }
        
        // The cell window is removed even when no camera was registered at this index.
        winComponent.removeCellWindow(index);
    }
    
    /**
     * Only the key set is iterated, and neither stopAsyncInside nor removeBrotherCameraInside
     * changes allCameras. The maps are cleared only after every player and brother has a stop
     * queued.
     */
    @Override
    public void clearCamera(boolean doUIAction)
    {
        Set<Integer> indexs =  allCameras.keySet();
        for (Integer index : indexs)
        {
            removePlayerListenerIfExist(index);
            // doUIAction also decides whether each stopped cell's window is notified, and whether
            // the cell windows are cleared at the end.
            stopAsyncInside(index, doUIAction);
            removeBrotherCameraInside(index);
        }
        allCameras.clear();
        brotherCameras.clear();
        allPlayers.clear();
        brotherPlayers.clear();
        
        if (doUIAction)
        {
            winComponent.clearCellWindow();
        }
    }
    
    @Override
    public int getPageCount()
    {
        return winComponent.getTotalPageCount();
    }
    
    @Override
    public int getCurrentPage()
    {
        return winComponent.getCurrentPage();
    }
    
    @Override
    public void playCurPageAsync()
    {
        // The current page's players are found through getPagePlayer, so the page uses the window
        // component's present cells-per-page count.
        playPageAsyncInside(getCurrentPage());
    }
    
    @Override
    public void pauseCruPageAsync()
    {
        pausePageAsyncInside(winComponent.getCurrentPage());
    }
    
    @Override
    public void resumeCruPageAsync()
    {
        resumePageAsyncInside(winComponent.getCurrentPage());
    }
    
    @Override
    public void stopCruPageAsync()
    {
        stopPageAsyncInside(winComponent.getCurrentPage());
    }
    
    @Override
    public boolean addFlag(int index, Object name, Object value)
    {
        // Returns true only when a player exists to take the flag. getFlag returns null in the
        // same case.
        if (hasPlayer(index))
        {
            getPlayerInside(index).addFlag(name, value);
            return true;
        }
        return false;
    }
    
    @Override
    public Object getFlag(int index, Object name)
    {
        return hasPlayer(index) ? getPlayerInside(index).getFlag(name) : null;
    }

    @Override
    public IPlayer getPlayer(int index)
    {
        // Returns null for an index without a player.
        return getPlayerInside(index);
    }

    @Override
    public int play(int index)
    {
        // Synchronous: returns -1 when no player exists, otherwise the player's own play result.
        // Unlike playAsyncInside, it does not notify onStreamStartRequest and treats a FilePlayer
        // like any other player.
        if (!hasPlayer(index))
            return -1;
        
        IWindow win = winComponent.getWindow(index);
        IPlayer player = getPlayerInside(index);
        // The player is detached before it is attached, so it is bound only to the window now
        // mapped to this index.
        player.detachWindow();
        player.attachWindwow(win);
        winComponent.notifyPlayVideo(index);
        return player.play();
    }

    @Override
    public int stop(int index)
    {
        if (!hasPlayer(index))
            return -1;

        // The window is told to stop before the player is detached and stopped. The result is -1
        // without a player, otherwise the player's stop result.
        winComponent.notifyStopVideo(index);
        IPlayer player = getPlayerInside(index);
        player.detachWindow();
        return player.stop();
    }
    
    @Override
    public int playAsync(int index)
    {
        return playAsyncInside(index);
    }
    
    @Override
    public int stopAsync(int index)
    {
        return stopAsyncInside(index, true);
    }
    
    @Override
    public int seek(int index, Time time)
    {
        // time must not be null when a player exists, because toString is called on it. Returns 0
        // when no player exists.
        if (hasPlayer(index))
        {
            Log.d("Player", "Seek to " + time.toString());
            return getPlayerInside(index).seek(time);
        }
        return 0;
    }
    
    @Override
    public int seekAsync(int index, Time time)
    {
        if (!hasPlayer(index))
            return 0;
        
        Log.d("Player", "Seek to " + time.toString());
        IPlayer player = getPlayerInside(index);
        ITask task = new PlayerSeekTask();
        task.bind(player, player.getCamera().getIdentifyValue(), time);
        taskCenter.addTask(task, TaskQueueAdjuest.instance());
        
        return 1;
    }

    @Override
    public void pause(int index)
    {
        // Both pause and resume only queue tasks, so these calls return before the player has
        // changed state.
        pauseAsync(index);
    }
    
    @Override
    public void pauseAsync(int index)
    {
        pauseAsyncInside(index);
    }

    @Override
    public void resume(int index)
    {
        resumeAsync(index);
    }
    
    @Override
    public void resumeAsync(int index)
    {
        resumeAsyncInside(index);
    }

    @Override
    public void closeAllAudio()
    {
        // Covers only front players in allPlayers. Brother players are not touched.
        Set<Integer> keys = allPlayers.keySet();
        for (Integer key : keys)
        {
            IPlayer player = allPlayers.get(key);
            player.stopAudio();
        }
    }

    @Override
    public int playAudio(int index)
    {
        // A missing player gives 0 here but -1 from stopAudio.
        if (hasPlayer(index))
            return getPlayerInside(index).playAudio();
        return 0;
    }

    @Override
    public int stopAudio(int index)
    {
        if (hasPlayer(index))
            return getPlayerInside(index).stopAudio();
        return -1;
    }

    @Override
    public void setPlaySpeed(int index, float speed)
    {
        if (hasPlayer(index))
            getPlayerInside(index).setPlaySpeed(speed);
    }

    @Override
    public float getPlaySpeed(int index)
    {
        // -1f means no player exists at the index.
        if (hasPlayer(index))
            return getPlayerInside(index).getPlaySpeed();
        return -1f;
    }

    @Override
    public Player.PlayerStatus getPlayerStatus(int index)
    {
        // null means no player exists at the index.
        if (hasPlayer(index))
            return getPlayerInside(index).getPlayerStatus();
        return null;
    }
    
    @Override
    public boolean isStreamPlayed(int index)
    {
        if (hasPlayer(index))
            return getPlayerInside(index).isStreamPlayed();
        return false;
    }

    @Override
    public int snapShot(int index, String filePath)
    {
        if (hasPlayer(index))
            return getPlayerInside(index).snapShot(filePath);
        return 0;
    }

    @Override
    public boolean isRecording(int index)
    {
        if (hasPlayer(index))
            return getPlayerInside(index).isRecording();
        return false;
    }

    @Override
    public int startRecord(int index, String filePath)
    {
        if (hasPlayer(index))
            return getPlayerInside(index).startRecord(filePath);
        return 0;
    }

    @Override
    public void stopRecord(int index)
    {
        if (hasPlayer(index))
            getPlayerInside(index).stopRecord();
    }

    //**************************************Player live edit*********************************************************/
    @Override
    public void enableEZoom(int index)
    {
        // Only the window is switched to electronic zoom. Gesture scaling then arrives through
        // onEZooming.
        Log.d(toString(), "onZoomBegin " + index);
        winComponent.enableEZoom(index);
    }
    
    @Override
    public void disableEZoom(int index)
    {
        // The player's zoom and pan are reset as well, so the picture returns to its untransformed
        // view.
        winComponent.disableEZoom(index);
        if (hasPlayer(index))
            getPlayerInside(index).setIdentity();
    }

    @Override
    public void translate(int index, float x, float y)
    {
        if (hasPlayer(index))
            getPlayerInside(index).translate(x, y);
    }
    
    @Override
    public float getTranslateX(int index)
    {
        // -1f is returned when no player exists. getTranslateY and getScale use the same value.
        if (hasPlayer(index))
            return getPlayerInside(index).getTranslateX();
        return -1f;
    }

    @Override
    public float getTranslateY(int index)
    {
        if (hasPlayer(index))
            return getPlayerInside(index).getTranslateY();
        return -1f;
    }

    @Override
    public void scale(int index, float scale)
    {
        if (hasPlayer(index))
            getPlayerInside(index).scale(scale);
    }
    
    @Override
    public float getScale(int index)
    {
        if (hasPlayer(index))
            return getPlayerInside(index).getScale();
        return -1f;
    }
    
    @Override
    public void setIdentity(int index)
    {
        if (hasPlayer(index))
            getPlayerInside(index).setIdentity();
    }
    
    @Override
    public void setColor(int index, int brightness, int contrast, int saturation, int huen)
    {
        if (hasPlayer(index))
            getPlayerInside(index).setColor(brightness, contrast, saturation, huen);
    }
    
    @Override
    public Time getCurTime(int index)
    {
        if (hasPlayer(index))
            return getPlayerInside(index).getCurTime();
        return null;
    }
    
    //**************************************Listen of IPlayer********************************************************/
    @Override
    public void onPlayerResult(IPlayer player, int reultCode, Player.ResultSource resultSource)
    {
        // Every player callback reports player.getIndex(), the index given at creation. A brother
        // player created with base 100 at index 3 keeps reporting 103 even after switchPlayer
        // moves it to index 3.
        if (hasListener())
            eventListener.onPlayerResult(player.getIndex(), reultCode, resultSource);
    }

    @Override
    public void onFrameRateChanged(IPlayer player, int frameRate)
    {
        if (hasListener())
            eventListener.onFrameRateChanged(player.getIndex(), frameRate);
    }
    
    @Override
    public void onResolutionChanged(IPlayer player, int width, int height)
    {
        if (hasListener())
            eventListener.onResolutionChanged(player.getIndex(), width, height);
    }
    
    @Override
    public void onFrameLost(IPlayer player)
    {
        if (hasListener())
            eventListener.onFrameLost(player.getIndex());
    }
    
    @Override
    public void onStreamPlayed(IPlayer player)
    {
        if (hasListener())
            eventListener.onStreamPlayed(player.getIndex());
    }
    
    @Override
    public void onStreamRequesting(IPlayer player)
    {
        // Forwarded under the same listener event that playAsyncInside fires itself before it
        // queues a play task.
        if (hasListener())
            eventListener.onStreamStartRequest(player.getIndex());
    }

    @Override
    public void onReceiveData(IPlayer player, int len)
    {
        if (hasListener())
            eventListener.onReceiveData(player.getIndex(), len);
    }

    @Override
    public void onPlayFinished(IPlayer player)
    {
        if (hasListener())
            eventListener.onPlayFinished(player.getIndex());
    }
    
    @Override
    public void onFileTime(IPlayer player, Time beginTime, Time endTime)
    {
        if (hasListener())
            eventListener.onFileTime(player.getIndex(), beginTime, endTime);
    }
    
    @Override
    public void onBadFile(IPlayer player)
    {
        if (hasListener())
            eventListener.onBadFile(player.getIndex());
    }
    
    @Override
    public void onNetworkDisConnected(IPlayer player)
    {
        if (hasListener())
            eventListener.onNetworkDisConnected(player.getIndex());
    }
    
    @Override
    public void onPlayerTime(IPlayer player, Time time)
    {
        if (hasListener())
            eventListener.onPlayerTime(player.getIndex(), time);
    }
    
    //**************************************Listen of IWindow********************************************************/
    @Override
    public void onWindowSelected(int nIndex)
    {
        if (hasListener())
            eventListener.onWindowSelected(nIndex);
    }
    
    @Override
    public void onWindowUnSelected(int nIndex)
    {
        if (hasListener())
            eventListener.onWindowUnSelected(nIndex);
    }
    
    @Override
    public boolean onWindowDBClick(int index, int nType)
    {
        // Without a listener, a double click is reported back as not handled.
        boolean ret = false;
        if (hasListener())
            ret = eventListener.onWindowDBClick(index, nType);
        return ret;
    }
    
    @Override
    public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber)
    {
        Log.d("test", "onMaximineWindowSize");
        // Recording players are collected apart from the others, so each group gets its own
        // strategy rule.
        List<Integer> recordingPlayers = new LinkedList<Integer>();
        List<Integer> normalPlayers = new LinkedList<Integer>();
        // Example: page 1 with 4 cells covers positions 4 to 7. Each position is mapped through
        // getWinIndex to the index that owns it.
        int startIndex = nPrePage * nPrePageCellNumber;
        int endIndex =  startIndex + nPrePageCellNumber;
        for (int playerIndex = startIndex; playerIndex < endIndex; playerIndex++)
        {
            int winIndex = winComponent.getWinIndex(playerIndex);
            if ((winIndex != nWinIndex) && hasPlayer(winIndex))
            {
                IPlayer player = getPlayerInside(winIndex);
                // Every other player on the page loses its surface, whatever action its strategy
                // then chooses.
                player.reInitView(null);// Make sure surface destroy
                if (player.isRecording())
                {
                    recordingPlayers.add(winIndex);
                }
                else
                {
                    normalPlayers.add(winIndex);
                }
            }
        }
        if (recordingPlayers.size() > 0)
        {
            // Without a rule, both groups default to stop.
            int action = strategy.get(Strategy.C_MAXIMINE_WINDOW, Strategy.SUB_C_PLAYER_IS_RECORDING,
                    Strategy.V_ACTION_STOP);
            doStrategyActionForMultiPlayers(action, recordingPlayers);
        }
        if (normalPlayers.size() > 0)
        {
            int action = strategy.get(Strategy.C_MAXIMINE_WINDOW, Strategy.SUB_C_DEFAULT,
                    Strategy.V_ACTION_STOP);
            doStrategyActionForMultiPlayers(action, normalPlayers);
        }
        
        if (hasListener())
            eventListener.onMaximineWindowSize(nWinIndex, nPrePage, nPrePageCellNumber);
        // Suppresses the strategy in the next onPageChange.
        this.isSkipPageChange = true;
    }

    /* (non-Javadoc)
     * @see com.mm.uc.IWindowListener#onResumeWindowSize(int, int, int)
     */
    @Override
    public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber)
    {
        int action = strategy.get(Strategy.C_RESUME_WINDOW, Strategy.SUB_C_DEFAULT,
                Strategy.V_ACTION_PLAY);
        Log.d("test", "onResumeWindowSize");
        List<Integer> recordingPlayers = new LinkedList<Integer>();
        List<Integer> normalPlayers = new LinkedList<Integer>();
        int startIndex = nCurPage * nCurPageCellNumber;
        int endIndex =  startIndex + nCurPageCellNumber;
        // The restored window's player only has its zoom reset. Every other player on the page is
        // sorted by recording state for the strategy below.
        for (int playerIndex = startIndex; playerIndex < endIndex; playerIndex++)
        {
            int winIndex = winComponent.getWinIndex(playerIndex);
            if (winIndex == nWinIndex)
            {
                if (hasPlayer(winIndex))
                {
                    IPlayer player = getPlayerInside(winIndex);
                    player.setIdentity();
                }
            }
            else
            {
                if (hasPlayer(winIndex))
                {
                    IPlayer player = getPlayerInside(winIndex);
                    if (player.isRecording())
                    {
                        recordingPlayers.add(winIndex);
                    }
                    else
                    {
                        normalPlayers.add(winIndex);
                    }
                }
            }
        }
        
        if (recordingPlayers.size() > 0)
        {

            // Recording players default to V_ACTION_DISPLAY_YES. doStrategyActionForMultiPlayers
            // handles it through whichever case matches its value, and plays when none does.
            action = strategy.get(Strategy.C_RESUME_WINDOW, Strategy.SUB_C_PLAYER_IS_RECORDING,
                    Strategy.V_ACTION_DISPLAY_YES);
            doStrategyActionForMultiPlayers(action, recordingPlayers);
        }
        if (normalPlayers.size() > 0)
        {
            // Players that are not recording default to play.
            action = strategy.get(Strategy.C_RESUME_WINDOW, Strategy.SUB_C_DEFAULT,
                    Strategy.V_ACTION_PLAY);
            doStrategyActionForMultiPlayers(action, normalPlayers);
        }
        
        if (hasListener())
            eventListener.onResumeWindowSize(nWinIndex, nCurPage, nCurPageCellNumber);
        this.isSkipPageChange = true;
    }
    
    @Override
    public boolean onWindowLongPressed(int nIndex)
    {
        if (hasListener())
            return eventListener.onWindowLongPressed(nIndex);
        return false;
    }
    
    @Override
    public void onPageChange(int newPage, int prePage)
    {
        // After a maximize or restore, one page change is let through without stop or play
        // actions.
        if (!isSkipPageChange)
        {
            // Players of the page being left are handled before those of the page being entered.
            // Both pages are resolved with the current cells-per-page count.
            List<Integer> prePagePlayers = getPagePlayer(prePage);
            int action = strategy.get(Strategy.C_PAGE_CHAGE_LEAF_PAGE, Strategy.SUB_C_DEFAULT,
                    Strategy.V_ACTION_STOP);
            doStrategyActionForMultiPlayers(action, prePagePlayers);
            
            List<Integer> newPagePlayers = getPagePlayer(newPage);
            action = strategy.get(Strategy.C_PAGE_CHAGE_ENTER_PAGE, Strategy.SUB_C_DEFAULT,
                    Strategy.V_ACTION_PLAY);
            doStrategyActionForMultiPlayers(action, newPagePlayers);
        }
        // The flag is cleared and the window component is told the change has ended, whether or
        // not the actions ran.
        isSkipPageChange = false;
        winComponent.notifyPageChangeEnd();
        
        if (hasListener())
            eventListener.onPageChange(newPage, prePage); 
    }
    
    @Override
    public void onNoMorePage(boolean isHead)
    {
        if (hasListener())
            eventListener.onNoMorePage(isHead); 
    }
    
    /**
     * Splits the players into three groups by logical cell. For example, going from 4 cells on
     * page 0 to 1 cell on page 2 compares the windows at positions 0..3 with the window at
     * position 2. Players only on the previous layout get the C_SPLITE_LEAF_PLAYER action. Players
     * on both layouts keep or restart their stream. Players only on the new layout get the
     * C_SPLITE_ENTER_PLAYER action.
     */
    public void onSplitNumber(int nNewCellNumber, int newPage, int nPreCellNumber, int nPrePage)
    {
        List<Integer> prePlayers = new LinkedList<Integer>();
        List<Integer> curPlayers = new LinkedList<Integer>();
        
        int startIndex = nPrePage * nPreCellNumber;
        int endIndex =  startIndex + nPreCellNumber;
        // Every player shown in the previous layout has its zoom and pan reset.
        for (int prePlayerIndex = startIndex; prePlayerIndex < endIndex; prePlayerIndex++)
        {
            int winIndex = winComponent.getWinIndex(prePlayerIndex);
            if (hasPlayer(winIndex))
            {
                IPlayer player = allPlayers.get(winIndex);
                player.setIdentity();
                prePlayers.add(winIndex);
            }
        }
        
        startIndex = newPage * nNewCellNumber;
        endIndex = startIndex + nNewCellNumber;
        for (int curPlayerIndex = startIndex; curPlayerIndex < endIndex; curPlayerIndex++)
        {
            int winIndex = winComponent.getWinIndex(curPlayerIndex);
            if (hasPlayer(winIndex))
                curPlayers.add(winIndex);
        }
        
        // Nothing to do when neither layout shows any player.
        if (prePlayers.size() == 0 && curPlayers.size() == 0)
            return;
        
        List<Integer> onlyPrePlayers = new LinkedList<Integer>();
        onlyPrePlayers.addAll(prePlayers);
        // Continuing the example above: if positions 0 to 3 map to indexes 0 to 3 and position 2
        // maps to index 2, then onlyPrePlayers is [0, 1, 3] and samePlayers is [2].
        onlyPrePlayers.removeAll(curPlayers);
        int action = strategy.get(Strategy.C_SPLITE_LEAF_PLAYER, Strategy.SUB_C_DEFAULT,
                Strategy.V_ACTION_STOP);
        doStrategyActionForMultiPlayers(action, onlyPrePlayers);
        for (Integer playerIndex : onlyPrePlayers)
        {
            Log.d("Test", "onlyPrePlayer: " + playerIndex);
        }
        
        List<Integer> samePlayers = new LinkedList<Integer>();
        samePlayers.addAll(prePlayers);
        samePlayers.retainAll(curPlayers);

        for (Integer playerIndex : samePlayers)
        {
            Log.d("Test", "same player: " + playerIndex);
            IPlayer player = allPlayers.get(playerIndex);
            // A player still in both layouts is started if it is not PLAYING. Otherwise it only
            // gets the surface of its current window, so its stream continues without a restart.
            if (player.getPlayerStatus() != Player.PlayerStatus.PLAYING)
            {
                Log.d("Test", "same player: " + playerIndex + " playAsyncInside");
                playAsyncInside(playerIndex);
            }
            else
            {
                Log.d("Test", "same player: " + playerIndex + " reInitView");
                SurfaceView curSV = winComponent.getWindow(playerIndex).getDispalyView();
                player.reInitView(curSV);
            }
        }
        
        List<Integer> onlyCurPlayers = new LinkedList<Integer>();
        onlyCurPlayers.addAll(curPlayers);
        onlyCurPlayers.removeAll(prePlayers);
        // Players that appear only in the new layout default to play.
        action = strategy.get(Strategy.C_SPLITE_ENTER_PLAYER, Strategy.SUB_C_DEFAULT,
                Strategy.V_ACTION_PLAY);
        doStrategyActionForMultiPlayers(action, onlyCurPlayers);
        for (Integer playerIndex : onlyCurPlayers)
        {
            Log.d("Test", "onlyCurPlayers: " + playerIndex);
        }
    }
    
    //**************************************Listen of IWindowListener********************************************************/
    @Override
    public void onMoveWindowBegin(int winIndex)
    {
        if (hasListener())
            eventListener.onMoveWindowBegin(winIndex);
    }
    
    @Override
    public void onMovingWindow(int winIndex, float x, float y)
    {
        if (hasListener())
            eventListener.onMovingWindow(winIndex, x, y);
    }
    
    @Override
    public boolean onMoveWindowEnd(int winIndex, float x, float y)
    {
        if (hasListener())
            return eventListener.onMoveWindowEnd(winIndex, x, y);
        return false;
    }
    
    @Override
    public void onPTZZoomBegin(int winIndex)
    {
        if (hasListener())
            eventListener.onPTZZoomBegin(winIndex);
    }
    
    @Override
    public void onPTZZooming(int winIndex, float scale)
    {
        if (hasListener())
            eventListener.onPTZZooming(winIndex, scale);
    }
    
    @Override
    public void onPTZZoomEnd(int winIndex, ZoomType zoomType)
    {
        if (hasListener())
            eventListener.onPTZZoomEnd(winIndex, zoomType);
    }
    
    @Override
    public void onEZoomBegin(int index)
    {
        if (hasListener())
            eventListener.onEZoomBegin(index);
    }
    
    @Override
    public void onEZooming(int index, float scale)
    {
        // The gesture scale is applied only when a player exists. The listener then gets the scale
        // read back from the player.
        if (!hasPlayer(index))
            return;
        
        IPlayer player = getPlayerInside(index);
        player.scale(scale);
        if (hasListener())
            eventListener.onEZooming(index, player.getScale());
    }
    
    /* (non-Javadoc)
     * @see com.mm.uc.IWindowListener#onEZoomEnd(int)
     */
    @Override
    public void onEZoomEnd(int index)
    {
        if (!hasPlayer(index))
            return;
        
        IPlayer player = getPlayerInside(index);
        // Pan is ended first. A scale below 1.0 then resets the view, so 0.8, for example, snaps
        // back to the identity transform.
        player.translateEnd();
        float scale = player.getScale();
        
        if (scale < 1.0f)
            player.setIdentity();
        
        if (hasListener())
        {
            // The listener gets the final scale through onEZooming before it gets onEZoomEnd.
            eventListener.onEZooming(index, player.getScale());
            eventListener.onEZoomEnd(index);
        }
    }

    @Override
    public void onSlippingBegin(Direction em)
    {
        if (hasListener())
            eventListener.onSlippingBegin(em);
        Log.d(this.toString(), "onSlippingBegin");
    }

    @Override
    public void onSlippingEnd(Direction em)
    {
        if (hasListener())
            eventListener.onSlippingEnd(em);
        Log.d(this.toString(), "onSlippingEnd");
    }
    
    @Override
    public boolean onDirectionEvent(Direction dic)
    {
        if (hasListener())
            return eventListener.onDirectionEvent(dic);
        return false;
    }

    public void onTranslate(int wIndex, float dx, float dy)
    {
        if (hasPlayer(wIndex))
            getPlayerInside(wIndex).translate(dx, dy);
    }
    
    public boolean onTranslateBegin(int wIndex)
    {
        // Returns false when no player exists, otherwise the player's translateBegin result.
        if (!hasPlayer(wIndex))
            return false;
        
        IPlayer player = getPlayer(wIndex);
        return player.translateBegin();
    }

    public boolean onTranslateEnd(int wIndex)
    {
        // Returns true when no player exists.
        if (!hasPlayer(wIndex))
            return true;
        
        IPlayer player = getPlayer(wIndex);
        // The scale is read before translateEnd runs.
        float scale = player.getScale();
        boolean isSingleCell = winComponent.getPageCellNumber() == 1? true: false;
        boolean isMoveNext = player.translateEnd()? false: true;
        
        // One cell per page: the result is false when translateEnd returned false. Several cells:
        // the result is false when the scale was below 1.0. For example, 4 cells at scale 0.9 give
        // false. All other cases give true.
        if (isSingleCell)
        {
            if (isMoveNext)
            {
                return false;
            }
        }
        else
        {
            if (scale < 1.0f)
            {
                return false;
            }
        }
        return true;
    }

    public void onSurfaceCreated(CellWindow win, int index)
    {
        // The player is handed the display view of the newly created surface.
        if (hasPlayer(index))
            getPlayerInside(index).reInitView(win.getDispalyView());
    }

    public void onSurfaceChanged(CellWindow win, int index, int width, int height)
    {
        if (hasPlayer(index))
        {
            Log.d("test", "onSurfaceChanged");
            // The view is taken from the window component for this index, not from the win
            // argument. The player is then told the new size and refreshed.
            SurfaceView view = winComponent.getWindow(index).getDispalyView();
            getPlayerInside(index).reInitView(view);
            
            IPlayer player = getPlayerInside(index);
            player.onViewResolutionChanged(width, height);
            player.refresh();
        }
    }

    @Override
    public void onControlClick(int nWinIndex, ControlType type)
    {
        if (hasListener())
            eventListener.onControlClick(nWinIndex, type);
    }

    /**
     * The buffer-driven resume and pause bind Boolean.TRUE plus an extra false. User-driven pause
     * and resume bind Boolean.FALSE. The view is not touched here. The identifier comes from the
     * player's own camera, as a switched-in brother player has no camera at its index.
     */
    @Override
    public void onBufferNearlyEmpty(IPlayer player)
    {
        String identify = player.getCamera().getIdentifyValue();
        ITask task = new PlayerResumeTask();
        task.bind(player, identify, Boolean.TRUE, false);
        this.taskCenter.addTask(task, TaskQueueAdjuest.instance());
    }

    @Override
    public void onBufferNearlyFull(IPlayer player)
    {
        String identify = player.getCamera().getIdentifyValue();
        ITask task = new PlayerPauseTask();
        task.bind(player, identify, Boolean.TRUE, false);
        this.taskCenter.addTask(task, TaskQueueAdjuest.instance());
    }
    
    /* (non-Javadoc)
     * @see com.mm.uc.IWindowListener#onSelectWinIndexChange(int, int)
     */
    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex)
    {
        if (hasListener())
            eventListener.onSelectWinIndexChange(newWinIndex, oldWinIndex);
    }
    
    @Override
    public void onRecordStop(IPlayer player, int errorCode)
    {
        if (hasListener())
            eventListener.onRecordStop(player.getIndex(), errorCode);
    }
    
    @Override
    public void onSwapCell(int moveWinIndex, int desWinIndex)
    {
        if (hasListener())
            eventListener.onSwapCell(moveWinIndex, desWinIndex);
    }
    
    @Override
    public boolean onEvent(EventType eventCode, String param1, String parem2)
    {
        // Returns false whatever the listener does.
        if (hasListener())
            eventListener.onEvent(eventCode, param1, parem2);
        return false;
    }

    @Override
    public void setStrategy(Strategy strategy)
    {
        this.strategy = strategy;
    }
    
    @Override
    public void clearStrategy()
    {
        strategy.clear();
    }
    
    @Override
    public void setNetworkParameter(int secondes)
    {
        // The wait time is set through a static Player method, so it applies beyond this manager's
        // players.
        Player.setNET_WAIT_TIME(secondes);
    }

    private void removeBrotherCameraInside(int index)
    {
        // Without a camera at the index, nothing is unlinked.
        if (!allCameras.containsKey(index))
            return;
        
        Camera orgCamera = allCameras.get(index);
        if (brotherCameras.containsKey(orgCamera))
        {
            brotherCameras.remove(orgCamera);
        }
        
        // The brother player is found through the front player now at the index. It is detached
        // and a stop is queued without any window notification, because it has no cell of its own.
        IPlayer oldPlayer = allPlayers.get(index);
        if (brotherPlayers.containsKey(oldPlayer))
        {
            // a background player switched out without a stop still streams
            IPlayer brotherPlayer = brotherPlayers.remove(oldPlayer);
            brotherPlayer.detachWindow();
            ITask task = new PlayerStopTask();
            task.bind(brotherPlayer, brotherPlayer.getCamera().getIdentifyValue(), null);
            taskCenter.addTask(task, TaskQueueAdjuest.instance());
        }
    }
    
    private IPlayer getPlayerInside(int index)
    {
        if (hasPlayer(index))
        {
            // Returns null for an unknown index. Callers check hasPlayer first.
            return allPlayers.get(index);
        }
        else
        {
            return null;
        }
    }
    
    private void doStrategyActionForMultiPlayers(int  strategyAction, List<Integer> players)
    {
        // The first four cases match the ACTION_ constants. An unrecognized code plays the
        // players, whereas doMultiPlayerAction stops them by default.
        switch (strategyAction)
        {
            case ACTION_PLAY:
                playMultiAsyncInside(players);
                break;
                
            case ACTION_STOP:
                stopMultiAsyncInside(players);
                break;
                
            case ACTION_PAUSE:
                pauseMultiAsyncInside(players);
                break;
                
            case ACTION_RESUME:
                resumeMultiAsyncInside(players);
                break;
    
            case Strategy.V_ACTION_PAUSE_AND_STOP_RECORDING:
                // stop recording first, then pause
                for (Integer index : players)
                {
                    IPlayer player = getPlayer(index);
                    player.stopRecord();
                }
                pauseMultiAsyncInside(players);
                break;
                
            default:
                playMultiAsyncInside(players);
                break;
        }
    }
    
    /**
     * Returns 0 when no player exists and 1 once the work is done or queued. The window is
     * attached and notified before the play task is created.
     */
    private int playAsyncInside(int index)
    {
        if (!hasPlayer(index))
            return 0;
        
        IPlayer player = getPlayerInside(index);
        IWindow win = winComponent.getWindow(index);
        player.detachWindow();
        player.attachWindwow(win);
        winComponent.notifyPlayVideo(index);
        // A FilePlayer gets its window but no listener notice and no queued play task.
        if (player instanceof FilePlayer)
        {
            return 1;
        }
        
        // The listener hears of the request before the task is queued.
        if (hasListener())
            eventListener.onStreamStartRequest(index);
        ITask task = new PlayerPlayTask();
        task.bind(player, player.getCamera().getIdentifyValue(), null);
        taskCenter.addTask(task, TaskQueueAdjuest.instance());
        return 1;
    }
    
    private void playMultiAsyncInside(List<Integer> playersToPlay)
    {
        doMultiPlayerAction(playersToPlay, ACTION_PLAY);
    }
    
    private void playPageAsyncInside(int pageIndex)
    {
        List<Integer> pagePlayers = getPagePlayer(pageIndex);
        doMultiPlayerAction(pagePlayers, ACTION_PLAY);
    }
    
    /**
     * Returns 1 when the stop is queued, not when the player has stopped. Detaching first frees
     * the window at once.
     */
    private int stopAsyncInside(int index, boolean doUIAction)
    {
        if (!hasPlayer(index))
            return 0;
        
        IPlayer player = getPlayerInside(index);
        player.detachWindow();
        if (doUIAction)
            winComponent.notifyStopVideo(index);
        ITask task = new PlayerStopTask();
        task.bind(player, player.getCamera().getIdentifyValue(), null);
        taskCenter.addTask(task, TaskQueueAdjuest.instance());
        return 1;
    }
    
    private void stopMultiAsyncInside(List<Integer> playersToStop)
    {
        doMultiPlayerAction(playersToStop, ACTION_STOP);
    }
    
    private void stopPageAsyncInside(int pageIndex)
    {
        List<Integer> pagePlayers = getPagePlayer(pageIndex);
        doMultiPlayerAction(pagePlayers, ACTION_STOP);
    }
    
    private void pauseAsyncInside(int index)
    {
        if (!hasPlayer(index))
            return;
        
        IPlayer player = getPlayerInside(index);
        // The view is released before the pause task is queued. resumeAsyncInside reverses this by
        // giving the player the cell's current surface.
        player.unInitView();
        ITask task = new PlayerPauseTask();
        task.bind(player, player.getCamera().getIdentifyValue(), Boolean.FALSE);
        taskCenter.addTask(task, TaskQueueAdjuest.instance());
    }
    
    private void pauseMultiAsyncInside(List<Integer> playersToPause)
    {
        doMultiPlayerAction(playersToPause, ACTION_PAUSE);
    }
    
    private void pausePageAsyncInside(int pageIndex)
    {
        List<Integer> pagePlayers = getPagePlayer(pageIndex);
        doMultiPlayerAction(pagePlayers, ACTION_PAUSE);
    }
    
    private void resumeAsyncInside(int index)
    {
        if (!hasPlayer(index))
            return;
        
        IPlayer player = getPlayerInside(index);
        // The surface is looked up anew, so a window that changed during the pause is used.
        SurfaceView view = winComponent.getWindow(index).getDispalyView();
        player.reInitView(view);
        ITask task = new PlayerResumeTask();
        task.bind(player, player.getCamera().getIdentifyValue(), Boolean.FALSE);
        taskCenter.addTask(task, TaskQueueAdjuest.instance());
    }
    
    private void resumeMultiAsyncInside(List<Integer> playersToResume)
    {
        doMultiPlayerAction(playersToResume, ACTION_RESUME);
    }
    
    private void resumePageAsyncInside(int pageIndex)
    {
        List<Integer> pagePlayers = getPagePlayer(pageIndex);
        doMultiPlayerAction(pagePlayers, ACTION_RESUME);
    }
    
    /**
     * Indexes are checked again, because a list may have been built before maps changed. An
     * unknown action code stops the player.
     */
    private void doMultiPlayerAction(List<Integer> players, int action)
    {
        for (Integer playerIndex : players)
        {
            if (hasPlayer(playerIndex))
            {
                switch (action)
                {
                    case ACTION_PLAY:
                        playAsyncInside(playerIndex);
                        break;
                        
                    case ACTION_STOP:
                        stopAsyncInside(playerIndex, true);
                        break;
                        
                    case ACTION_PAUSE:
                        pauseAsyncInside(playerIndex);
                        break;
                        
                    case ACTION_RESUME:
                        resumeAsyncInside(playerIndex);
                        break;
        
                    default:
                        stopAsyncInside(playerIndex, true);
                        break;
                }
            }
        }
    }
    
    private List<Integer> getPagePlayer(int pageIndex)
    {
        List<Integer> pagePlayers = new LinkedList<Integer>();
        // Example: 4 cells per page and page 2 give positions 8 to 11, inclusive. Each position is
        // mapped through getWinIndex, and only indexes with players are kept. A cell count of 0
        // yields an empty list.
        int windowCountPerPage = winComponent.getPageCellNumber();
        int startWinIndex = windowCountPerPage * pageIndex;
        int endWinIndex = startWinIndex + windowCountPerPage - 1;
        for (int index = startWinIndex; index <= endWinIndex; index++)
        {
            int newIndex = winComponent.getWinIndex(index);
            if (hasPlayer(newIndex))
                pagePlayers.add(newIndex);
        }
        return pagePlayers;
    }
    
    private boolean hasPlayer(int index)
    {
        // An index added with a null camera has no entry here, so it counts as having no player.
        return allPlayers.containsKey(index);
    }
    
    private boolean hasListener()
    {
        return eventListener != null;
    }
    
    /**
     * The brother player found through this player also has its listener removed. Indexes without
     * a player are ignored.
     */
    private void removePlayerListenerIfExist(int index)
    {
        if (allPlayers.containsKey(index))
        {
            IPlayer player = allPlayers.get(index);
            player.removeListener();
            if (brotherPlayers.containsKey(player))
            {
                IPlayer brotherPlayer = brotherPlayers.get(player);
                brotherPlayer.removeListener();
            }
        }
    }
}

package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 主 Canvas — 游戏的核心画布类。
 *
 * 负责：
 *   1. 渲染线程管理（run() 方法中的 wait/notify 循环）
 *   2. 输入路由（keyPressed/keyReleased → 派发到菜单栏、弹出控件或当前场景）
 *   3. 菜单栏绘制
 *   4. 场景管理（setScene 切换当前 Screen）
 *
 * === 渲染线程模型 ===
 * - 后台线程 run() 在 wait() 中休眠
 * - 需要重绘时调用 forceRepaint()/markDirty() → notifyAll() 唤醒线程
 * - 线程醒来后：绘制菜单栏 → 绘制当前场景 → flushBuffer() 刷新到屏幕
 * - 然后再次 wait()，直到下次被唤醒
 *
 * === 静态入口 ===
 * - gameListener: GameHost 引用
 * - instance: 最近创建的实例
 */
public final class MainCanvas extends GameCanvas implements Runnable, KeyListener {
    /** 加载指示方块的边长，按屏幕缩放比例调整 */
    private static int scale;

    /** 选中方块向外扩展的宽度，同上按比例调整 */
    private static int strokeWidth;

    static {
        scale = 2;
        strokeWidth = 1;
        // 缩放比例大于 100% 时按比例放大
        if (DisplayMetrics.scale > 100) {
            scale = scale * DisplayMetrics.scale / 100;
            strokeWidth = strokeWidth * DisplayMetrics.scale / 100;
        }
    }

    /** 加载动画的定时器节点 */
    private CacheNode repaintTimer = null;

    /** 加载动画中当前高亮的方块索引 */
    private int selectedItem = 0;
    /** 动画方向：true=向右，false=向左 */
    private boolean blinkUp = true;

    /** 游戏主机（静态全局引用） */
    static AppController gameListener;

    /** 最近创建的实例 */
    static MainCanvas instance;

    /** 创建本画布的宿主 */
    private Status midlet;
    /** 当前 Display 引用 */
    private Display display;

    /** Canvas 绘图上下文（渲染线程的渲染目标） */
    protected Graphics graphics;

    /** 菜单栏 */
    private MenuLayer menuLayer;
    /** 下拉菜单控件 */
    private DropDownMenu gameLayer;

    /** 当前活跃的场景 */
    protected Screen currentScene;

    /** 渲染线程 */
    private Thread thread;

    /** 对话框管理器 */
    DialogManager dialogManager;

    /** 重复触发的定时器 */
    private RepeatTimer hud;

    /** 滑动弹层 */
    private SliderItem toolbar;

    /** 按键→命令索引映射器 */
    private IndexMapper keyMapper;

    /** 初始化文本 */
    private String startText;

    /** 当前屏幕像素宽度 */
    int screenWidth;

    /** 当前屏幕像素高度 */
    int screenHeight;

    /** 用于计算菜单项宽度的字体 */
    FontRef smallFont;
    /** 菜单项文本换行使用的字体 */
    FontRef currentFont;
    /** 默认字体 */
    FontRef defaultFont;
    /** 正文字体 */
    FontRef textFont;

    /** 高光渐变图像 */
    Image glowImage;
    /** 阴影图像 */
    Image shadowImage;
    /** 背景图像（从资源文件加载） */
    Image backgroundImage;
    /** 三张半透明条图像 */
    Image[] gradientImages;

    /** 启动画面图像（showNotify() 时加载） */
    private Image frameImage;

    /** 当前使用的菜单栏 */
    private MenuLayer activeLayer;
    /** 当前使用的弹出控件 */
    private Widget currentState;

    /** 菜单命令项（长度 13） */
    Command3[] menuItems;

    /** 返回命令 */
    Command3 backItem;

    /** 待处理的命令 */
    Command3 pendingItem;

    /** 脏区域：需要重绘的屏幕矩形（左、上、右、下） */
    protected int dirtyLeft;
    protected int dirtyRight;
    protected int dirtyTop;
    protected int dirtyBottom;

    /** 暂停状态 */
    private boolean paused;

    /** 最后一次按下的键 */
    int lastKey;

    /** true=有待处理的重绘 */
    boolean needsRepaint;

    /** 正在处理的输入事件层数（大于 0 时推迟唤醒渲染线程） */
    private int inputDepth;

    /** true=下次绘制时重绘菜单栏 */
    public boolean clearBackground;

    /** 按下状态 */
    boolean pressed;

    /** 音效开关 */
    boolean soundEnabled;

    /** 是否已有场景在显示 */
    private boolean running;

    /** 线程存活标志（false=退出线程循环） */
    private boolean threadAlive;

    public MainCanvas(Status midlet, Display display, int screenWidth, int screenHeight) {
        super(false);
        // 全屏模式
        setFullScreenMode(true);

        this.paused = false;
        this.needsRepaint = false;
        this.clearBackground = true;
        this.pressed = false;
        this.soundEnabled = true;
        this.running = false;
        this.threadAlive = true;
        this.midlet = midlet;
        this.display = display;
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();

        instance = this;

        this.thread = new Thread(this);
        this.thread.setPriority(Thread.NORM_PRIORITY + 2);
        this.thread.start();
    }

    private String getScreenSizeText() {
        System.out.println("screen size is " + screenWidth + "x" + screenHeight);
        return String.valueOf(screenWidth + "x" + screenHeight);
    }

    /**
     * showNotify() — 屏幕显示通知（来自 Displayable）
     *
     * 首次调用时创建 Graphics 对象并预先生成背景相关图像：
     * 1. 加载启动画面图像
     * 2. 根据背景样式加载背景图或生成高光/阴影图像
     * 3. 生成半透明条图像
     */
    public final void showNotify() {
        new StringBuffer("showNotify() s=").append(this.graphics == null ? "NO" : "YES").toString();

        if (this.graphics == null) {
            this.graphics = getGraphics();
            int width = getWidth();
            int height = getHeight();
            if (width > screenWidth) {
                screenWidth = width;
            }
            if (height > screenHeight) {
                screenHeight = height;
            }
            // 加载启动图
            Image frameImage = loadSplashImage();
            MainCanvas canvas = this;
            canvas.frameImage = frameImage;

            if (frameImage != null && !canvas.running) {
                super.repaint();
            }
            MainCanvas canvas2 = this;
            if (Flags.backgroundStyle == 1) {
                // 整图背景模式
                canvas2.backgroundImage = canvas2.loadBackgroundImage();
            } else {
                // 样式含 8 → 生成高光渐变
                if ((Flags.backgroundStyle & 8) != 0) {
                    int length = 12 * DisplayMetrics.scale / 100;
                    int[] gradient = new int[length];
                    DisplayUtil.fillGradient(0, 0, Flags.backgroundColor, 0, gradient);
                    canvas2.glowImage = DisplayUtil.createPatternImage(gradient, 200, 32, 0);
                }
                // 样式含 4 或 2 → 生成阴影
                if (ServerConfig.animate && ((Flags.backgroundStyle & 4) != 0 || (Flags.backgroundStyle & 2) != 0)) {
                    int length = canvas2.screenWidth * 5 / 100;
                    int[] gradient = new int[length];
                    DisplayUtil.fillGradient(Flags.backgroundColor, Flags.backgroundColor, 0, 0, gradient);
                    canvas2.shadowImage = DisplayUtil.createPatternImage(gradient, 95, 32, -1);
                }
            }
            // 半透明条：[2] 为白色；isLowEnd 为 true 时再加两层背景色的
            int stripeWidth = canvas2.screenWidth;
            int stripeHeight = Screen.stripeHeight;
            canvas2.gradientImages = new Image[3];

            canvas2.gradientImages[2] = DisplayUtil.createSolidImage(stripeWidth, stripeHeight, 0xFFFFFF, 200);
            if (ServerConfig.isLowEnd) {
                canvas2.gradientImages[0] = DisplayUtil.createSolidImage(stripeWidth, stripeHeight, Flags.backgroundColor, 130);
                canvas2.gradientImages[1] = DisplayUtil.createSolidImage(stripeWidth, stripeHeight, Flags.backgroundColor, 170);
            }
        }

        this.dirtyLeft = 0;
        this.dirtyTop = 0;
        this.dirtyRight = screenWidth;
        this.dirtyBottom = screenHeight;
        this.clearBackground = true;
        super.showNotify();
    }

    /**
     * hideNotify() — 屏幕隐藏通知
     */
    public final void hideNotify() {
    }

    /**
     * setup(IndexMapper, String) — 初始化
     *
     * 1. 设置按键映射器和初始化文本
     * 2. 释放启动画面引用
     * 3. 创建定时器和滑动弹层
     * 4. 分配菜单项数组
     * 5. 将当前显示设置为本 Canvas
     *
     * @param mapper 按键→命令索引映射器
     * @param startup 初始化文本
     */
    public final void setup(IndexMapper mapper, String startup) {
        this.startText = startup;
        this.keyMapper = mapper;
        this.frameImage = null;
        this.hud = new RepeatTimer(this);
        this.toolbar = new SliderItem(this);
        this.menuItems = new Command3[13];
        this.display.setCurrent(this);
    }

    /**
     * setGameListener(GameHost) — 绑定游戏主机
     *
     * 创建 DropDownMenu、MenuLayer 和 DialogManager。
     *
     * @param listener 游戏主机实例
     */
    public final void setGameListener(AppController listener) {
        this.soundEnabled = ServerConfig.keepAlive;
        gameListener = listener;
        this.gameLayer = new DropDownMenu();
        this.menuLayer = new MenuLayer();
        this.dialogManager = new DialogManager(this);
    }

    /**
     * openMenu(int, int, boolean, boolean, boolean) — 将菜单栏设为模式 (0, 4)
     */
    public final void openMenu(int col, int row, boolean flagA, boolean flagB, boolean flagC) {
        this.pendingItem = null;
        this.menuLayer.reset(0, 4);
        this.gameLayer.configure(false, false);
    }

    /**
     * resetMenu(boolean) — 将菜单栏设为模式 (0, 0)
     */
    public final void resetMenu(boolean restart) {
        this.pendingItem = null;
        this.menuLayer.reset(0, 0);
        this.gameLayer.configure(false, false);
    }

    // 对话框管理代理（转发到 DialogManager）
    public final void showDialog(Place from, Place to, FontRef ref) {
        this.dialogManager.setLanguages(from, to, ref);
    }

    public final void showPopup(int times) {
        this.dialogManager.setMode(2);
    }

    /**
     * buildMenu(FontRef, FontRef, FontRef, FontRef) — 构建菜单命令结构
     *
     * 设置字体引用，创建返回命令和 13 个菜单命令项，并预先对各项文本换行。
     */
    public final void buildMenu(FontRef font0, FontRef font1, FontRef font2, FontRef font3) {
        this.defaultFont = ServerConfig.menuFont;
        if (this.defaultFont == null) {
            this.defaultFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0, 0, 0, 0);
        }
        this.currentFont = this.defaultFont;
        this.textFont = this.defaultFont;
        this.smallFont = this.defaultFont;

        this.backItem = new Command3((short) 380, 9, -99);

        this.menuItems[0] = new Command3((short) 416, 1, -97);
        Command3 cmd = this.menuItems[0];
        cmd.position = (byte) 1;

        this.menuItems[2] = new Command3(Strings.get(458), 1, -10);
        this.menuItems[3] = new Command3(Strings.get(459), 1, -11);
        this.menuItems[1] = new Command3((short) 410, 1, -13);
        this.menuItems[6] = new Command3((short) 383, -1, -14);
        this.menuItems[5] = new Command3((short) 381, -1, -15);
        this.menuItems[4] = new Command3((short) 382, 9, -12);
        this.menuItems[7] = new Command3((short) 380, 9);
        this.menuItems[8] = new Command3((short) 368, 2, -2);
        this.menuItems[9] = new Command3((short) 369, 2, -5);
        this.menuItems[10] = new Command3((short) 370, 2);
        this.menuItems[11] = new Command3((short) 371, 2);
        this.menuItems[12] = new Command3((short) 382, 9, -16);

        // 按可用宽度对每个命令的文本换行
        int maxWidth = this.screenWidth - (Widget.padding + Widget.border << 1) - 2;
        for (int i = 0; i < 13; i++) {
            if (this.menuItems[i] != null) {
                this.menuItems[i].labelChars = DisplayUtil.wrapText(this.menuItems[i].label, this.currentFont, maxWidth);
            }
        }
    }

    /**
     * shutdown() — 结束渲染线程循环并唤醒线程
     */
    public final void shutdown() {
        this.running = false;
        this.threadAlive = false;
        if (this.thread != null) {
            synchronized (this.thread) {
                this.thread.notify();
            }
        }
    }

    // --- 重绘请求 ---

    public final synchronized void forceRepaint() {
        this.dirtyLeft = 0;
        this.dirtyTop = 0;
        this.dirtyRight = screenWidth;
        this.dirtyBottom = screenHeight;
        this.needsRepaint = true;
        if (this.inputDepth <= 0) {
            synchronized (this.thread) {
                this.thread.notifyAll();
            }
        }
    }

    public final synchronized void markDirty(int x, int y, int width, int height) {
        if (this.dirtyLeft > x) {
            this.dirtyLeft = x;
        }

        if (this.dirtyTop > y) {
            this.dirtyTop = y;
        }

        if (this.dirtyRight < x + width) {
            this.dirtyRight = x + width;
        }

        if (this.dirtyBottom < y + height) {
            this.dirtyBottom = y + height;
        }

        this.needsRepaint = true;
        if (this.inputDepth <= 0) {
            synchronized (this.thread) {
                this.thread.notifyAll();
            }
        }
    }

    public final void setBlinkTimer(boolean on) {
        if (on) {
            if (this.repaintTimer == null) {
                this.repaintTimer = new CacheNode(9999);
            }

            TimerUtil.schedule(this.repaintTimer, this, 250);
        } else {
            TimerUtil.cancel(this.repaintTimer);
        }
    }

    /**
     * paint(Graphics) — 绘制（来自 Canvas）
     *
     * 尚无场景时绘制启动画面和加载动画；之后主渲染由 run() 线程完成。
     */
    public final void paint(Graphics g) {
        if (!this.running) {
            Font font;
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            int fontHeight = font.getHeight();
            Image image;
            image = this.frameImage == null ? this.backgroundImage : this.frameImage;

            if (image == null) {
                g.setColor(Flags.backgroundColor);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            } else {
                g.drawImage(image, (this.screenWidth - image.getWidth()) / 2, 0, 0);
            }

            int margin = 8 * DisplayMetrics.scale / 100;
            int baseline;
            int dotY;
            if (Flags.loaderPosition == 0) {
                baseline = margin;
                dotY = margin + fontHeight / 2 - scale / 2;
            } else {
                baseline = this.screenHeight - margin;
                dotY = baseline - fontHeight / 2 - scale / 2;
            }

            final int centerX = this.screenWidth / 2;

            final int halfRowWidth = 3 * scale + scale / 2;
            int startX = centerX - halfRowWidth;
            g.setColor(Flags.loaderColor);
            g.setFont(font);
            int step = scale << 1;
            int dotX = startX;

            for (int i = 0; i < 4; i++) {
                if (this.selectedItem == i) {
                    g.fillRect(dotX - strokeWidth, dotY - strokeWidth, scale + (strokeWidth << 1), scale + (strokeWidth << 1));
                } else {
                    g.fillRect(dotX, dotY, scale, scale);
                }

                dotX += step;
            }
        } else if (this.inputDepth <= 0) {
            this.inputDepth = 0;
            super.paint(g);
        } else {
            this.clearBackground = true;
            this.needsRepaint = true;
            this.dirtyLeft = 0;
            this.dirtyTop = 0;
            this.dirtyRight = this.screenWidth;
            this.dirtyBottom = this.screenHeight;
        }
    }

    public final void run() {
        while (this.threadAlive) {
            while (this.needsRepaint && this.running && this.inputDepth <= 0) {
                this.needsRepaint = false;
                this.inputDepth = 0;

                try {
                    MainCanvas canvas = this;
                    Screen scene = this.currentScene;
                    MenuLayer layer = canvas.activeLayer;
                    Widget state = canvas.currentState;
                    Graphics g = canvas.graphics;
                    if (canvas.clearBackground) {
                        this.drawMenuBar(g);
                    }

                    int left, top, right, bottom;
                    synchronized (this) {
                        left = canvas.dirtyLeft;
                        top = canvas.dirtyTop;
                        right = canvas.dirtyRight;
                        bottom = canvas.dirtyBottom;
                        canvas.dirtyLeft = canvas.screenWidth;
                        canvas.dirtyTop = canvas.screenHeight;
                        canvas.dirtyRight = 0;
                        canvas.dirtyBottom = 0;
                    }
                    if (state != null && layer != null) {
                        if (state.covering) {
                            state.paint(g);
                        } else {
                            // 弹出控件完全覆盖脏区域时无需重绘场景
                            int repaintScene;
                            if (state.visible && layer.transition <= 0) {
                                if (left >= state.left && right <= state.right && top >= state.top && bottom <= state.bottom) {
                                    repaintScene = 0;
                                } else {
                                    repaintScene = 1;
                                }
                            } else {
                                repaintScene = 1;
                            }

                            if (repaintScene != 0 && scene != null) {
                                g.setClip(left, top, right - left, (bottom > scene.height ? scene.height : bottom) - top);

                                try {
                                    scene.paint(g);
                                } catch (Exception e) {
                                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                                }
                            }

                            if (state.visible) {
                                state.paint(g);
                            }
                        }

                        this.flushBuffer(right - left);
                        if (canvas.toolbar.active) {
                            canvas.toolbar.restartAnimation();
                        }

                        RepeatTimer timer;
                        if (canvas.hud.armed && (timer = canvas.hud).armed && !timer.scheduled) {
                            TimerUtil.schedule(timer, timer, timer.interval);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    synchronized (this) {      // the next repaint draws the whole screen again
                        this.dirtyLeft = 0;
                        this.dirtyTop = 0;
                        this.dirtyRight = this.screenWidth;
                        this.dirtyBottom = this.screenHeight;
                    }
                }
            }

            synchronized (this.thread) {
                try {
                    if (!this.needsRepaint || !this.running || this.inputDepth > 0) {
                        this.thread.wait();
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    private boolean drawMenuBar(Graphics graphics) {
        this.clearBackground = false;
        if (this.activeLayer != null && this.activeLayer.mode != 0) {
            if (this.dirtyRight < this.screenWidth) {
                this.dirtyRight = this.screenWidth;
            }

            if (this.dirtyBottom < this.screenHeight) {
                this.dirtyBottom = this.screenHeight;
            }

            graphics.setClip(0, this.activeLayer.top, this.screenWidth, this.activeLayer.height);
            int messageType = 0;
            String message = null;
            if (this.activeLayer.mode == 1) {
                if (this.dialogManager.active) {
                    message = this.dialogManager.getStatusText();
                }

                if (message != null) {
                    messageType = 1;
                } else if (this.currentScene != null && (message = this.currentScene.messageText) != null) {
                    messageType = this.currentScene.messageType;
                }
            }

            boolean locked = false;
            if (this.currentScene != null) {
                locked = this.currentScene.isLocked();
            }

            this.activeLayer.paint(graphics, locked);
            if (message != null) {
                this.activeLayer.paintMessage(graphics, messageType, message);
            }

            return true;
        } else {
            return false;
        }
    }

    protected final void flushBuffer(int width) {
        if (this.clearBackground) {
            this.drawMenuBar(this.graphics);
        }

        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.flushGraphics();
    }

    private void handleKey(int keyCode, int eventType) {
        if (this.running && this.activeLayer != null && keyCode != 0) {
            ++this.inputDepth;
            if (this.activeLayer.handlesKey(keyCode)) {
                this.handleMenuKey(keyCode, eventType);
            } else if (this.currentState.visible) {
                Command3 command = null;
                switch (eventType) {
                    case 1:
                        command = this.currentState.pressKey(keyCode);
                        break;
                    case 2:
                        command = this.currentState.releaseKey(keyCode);
                }

                if (command != null) {
                    short type = command.type;
                    if (type != -2) {
                        this.dismissState(true);
                    }

                    switch (type) {
                        case -99:
                            gameListener.exitApp(false);
                            break;
                        case -97:
                            gameListener.showMenu();
                            break;
                        case -16:
                            this.currentScene.onFire(eventType);
                            break;
                        case -5:
                            if (this.dialogManager.active) {
                                this.dialogManager.setStatusText((String) null);
                            }

                            this.currentScene.onBackPressed();
                            break;
                        case -4:
                            this.handleBack(2);
                            break;
                        case -3:
                            this.handleBack(1);
                            break;
                        case -2:
                            this.currentState.collapse();
                            break;
                        default:
                            this.currentScene.onCommandSelected(command);
                    }
                }
            } else if (this.currentScene != null && !this.currentScene.isReady()) {
                switch (eventType) {
                    case 1:
                        this.currentScene.onKeyPressed(keyCode);
                        break;
                    case 2:
                        this.currentScene.onKeyHeld(keyCode);
                }
            }

            --this.inputDepth;
            if (this.inputDepth <= 0) {
                this.inputDepth = 0;
                if (this.needsRepaint) {
                    synchronized (this.thread) {
                        this.thread.notifyAll();
                    }
                }
            }

        }
    }

    private void handleBack(int mode) {
        int previousMode = this.dialogManager.mode;
        this.dialogManager.setMode(mode);
        if (previousMode == 11 || previousMode == 12) {
            this.dialogManager.setMode(previousMode);
        }

        this.currentScene.onBackPressed();
    }

    private void handleMenuKey(int keyCode, int eventType) {
        Command3 command = null;
        short type = -1;
        switch (eventType) {
            case 1:
                command = this.activeLayer.pressKey(keyCode);
                break;
            case 2:
                command = this.activeLayer.releaseKey(keyCode);
        }

        if (command != null) {
            type = command.type;
        }

        switch (type) {
            case -99:
                gameListener.exitApp(false);
                return;
            case -98:
                gameListener.exitApp(true);
                return;
            case -97:
                gameListener.showMenu();
                return;
            case -91:
                if (this.currentScene != null) {
                    if (eventType == 1) {
                        this.currentScene.onKeyPressed(5242880);
                    } else if (eventType == 2) {
                        this.currentScene.onKeyHeld(5242880);
                    }
                }
                return;
            case -16:
                this.handleKey(327680, 2);
                return;
            case -15:
                if (this.currentState.visible) {
                    this.dismissState(true);
                    this.currentScene.onBackPressed();
                    return;
                }

                if (this.activeLayer.mode == 3) {
                    this.toolbar.hide();
                    return;
                }
                // 其余情况按 -14 处理
            case -14:
                if (this.currentScene != null) {
                    this.currentScene.onBack();
                }

                return;
            case -13:
                this.openManager();
                return;
            case -12:
                this.handleForward(command);
                return;
        }

        if (command != null && this.currentScene != null) {
            this.currentScene.onCommandSelected(command);
        }
    }

    private void openManager() {
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        boolean refresh = false;
        if (this.currentScene != null) {
            if (this.currentScene.animator != null && false != this.currentScene.animator.visible) {
                this.currentScene.animator.visible = false;
                refresh = true;
            }

            if (this.currentScene.isSelectable()) {
                refresh = true;
            }
        }

        if (refresh) {
            this.currentScene.refreshCommands();
        }

        if (this.currentState.enabled) {
            this.clearBackground = true;
            if (this.currentScene != null && this.currentScene.consumesKeys()) {
                this.currentScene.paint(this.graphics);
            }

            this.activeLayer.setState(2, (Command3) null);
            this.currentState.attachTimer(this.hud);
            this.currentState.show();
        } else {
            this.hud.start((Screen) null);
        }

    }

    private void handleForward(Command3 selected) {
        short type = -1;
        Command3 command = selected;
        if (this.currentState.visible) {
            command = this.currentState.getSelected();
            this.dismissState(true);
            type = command.type;
        }

        switch (type) {
            case -99:
                gameListener.exitApp(false);
                break;
            case -97:
                gameListener.showMenu();
                break;
            default:
                if (this.currentScene != null) {
                    if (command != null) {
                        this.currentScene.onCommandSelected(command);
                    } else {
                        this.currentScene.onBackPressed();
                    }
                }
        }

    }

    final int indexOfItem(Command3 item) {
        int index = -1;

        for (int i = 0; i < this.menuItems.length; ++i) {
            if (item == this.menuItems[i]) {
                index = i;
                break;
            }
        }

        return index;
    }

    final int getMenuItemWidth() {
        int padding = 2 * DisplayMetrics.scale / 100;
        return this.smallFont.height + (padding << 1);
    }

    final int getMenuState() {
        return this.menuLayer.height;
    }

    protected final void setScene(Screen screen) {
        this.pressed = false;
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.dirtyTop = 0;
        this.dirtyLeft = 0;
        this.dirtyRight = this.screenWidth;
        this.dirtyBottom = this.screenHeight;
        this.dismissState(false);
        if (screen == null) {
            this.currentScene = null;
            this.activeLayer = this.menuLayer;
            this.activeLayer.setState(1, (Command3) null);
            this.hud.start((Screen) null);
        } else {
            if (!this.running) {
                this.running = true;
                this.setBlinkTimer(false);
                this.frameImage = null;
            }

            screen.display = this;
            if (this.screenWidth != screen.width || this.screenHeight != screen.rawHeight) {
                screen.setSize(this.screenWidth, this.screenHeight);
                screen.clearCommandRefs(true, false);
            }

            this.activeLayer = this.menuLayer;
            this.currentState = this.gameLayer;
            screen.attach(this.hud, this.dialogManager, this.toolbar);
            this.currentScene = screen;
            if (this.currentState != this.gameLayer) {
                this.gameLayer.layout(screen, this.activeLayer);
            }

            this.currentState.layout(screen, this.activeLayer);
        }
    }

    public final boolean canUpdate(Screen scene) {
        return this.menuLayer.style != 3 && this.menuLayer.style != 2;
    }

    private void dismissState(boolean repaint) {
        if (this.currentState != null) {
            this.currentState.covering = false;
            if (this.currentState.visible) {
                this.currentState.visible = false;
                this.hud.start(this.currentScene);
                this.activeLayer.setState(1, (Command3) null);
                this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                this.clearBackground = true;
                if (repaint) {
                    this.forceRepaint();
                }

            }
        }
    }

    final void resetState(boolean flag) {
        if (this.currentState == null) {
            return;
        }
        this.currentState.enabled = !flag; // the screen's busy box is gone with it: its menu opens again
    }

    final void runAction(int count, Command3[] items, Command3 first, Command3 second) {
        Command3 resolved = this.activeLayer.resolve(second);
        if (this.activeLayer.style != 3 && this.activeLayer.style != 2) {
            this.activeLayer.expanded = this.currentState.setItems(count, items, resolved, 0);
        } else {
            int itemMode = 1;
            if (this.activeLayer.style == 3 && this.currentScene.getMinHeight() > 0) {
                itemMode = 2;
            }

            this.currentState.setItems(count, items, resolved, itemMode);
            this.activeLayer.expanded = false;
        }

        this.activeLayer.setCommands(first, second);
        this.activeLayer.setState(1, (Command3) null);
    }

    final void setModal(boolean modal, Command3 command) {
        this.activeLayer.setState(modal ? 3 : 1, command);
        this.currentState.enabled = !modal;
    }

    public final void keyPressed(int keyCode) {
        this.lastKey = keyCode;
        int depth = this.inputDepth;

        try {
            this.handleKey(this.keyMapper.mapIndex(keyCode), 1);
        } catch (Throwable e) {
            this.inputDepth = depth;
            this.lastKey = 0;
            e.printStackTrace();
        }

    }

    public final void keyReleased(int keyCode) {
        int depth = this.inputDepth;

        try {
            int mode = 13;
            if (this.currentState != null && this.currentState.visible) {
                mode = 14;
            } else if (this.dialogManager != null && this.dialogManager.active) {
                mode = this.dialogManager.mode;
            } else if (this.currentScene != null) {
                mode = this.currentScene.fontSize;
            }

            this.handleKey(this.keyMapper.mapIndex3(keyCode, this.lastKey, mode), 2);
        } catch (Throwable e) {
            this.inputDepth = depth;
            e.printStackTrace();
        }

        this.lastKey = 0;
    }

    public final boolean handleKey(int timerId) {
        if (9999 != timerId) {
            return false;
        } else {
            // 高亮方块在 0..3 之间来回移动
            if (this.selectedItem >= 3) {
                this.blinkUp = false;
            } else if (this.selectedItem <= 0) {
                this.blinkUp = true;
            }

            if (this.blinkUp) {
                ++this.selectedItem;
            } else {
                --this.selectedItem;
            }

            if (this.running) {
                return false;
            } else {
                super.repaint();
                return true;
            }
        }
    }

    final void setPressed(boolean pressed) {
        if (this.pendingItem != null && this.activeLayer != null) {
            if (pressed != this.pressed) {
                this.pressed = pressed;
                this.activeLayer.refresh();
                return;
            }
        } else {
            this.pressed = false;
        }

    }

    public final void dismissDialog() {
        this.dismissState(true);
    }

    private Image loadSplashImage() {
        int dot = "/i/splash_screen.png".indexOf(".");
        StringBuffer path;
        (path = new StringBuffer()).append("/i/splash_screen.png".substring(0, dot));
        path.append("_");
        path.append(this.getScreenSizeText());
        path.append("/i/splash_screen.png".substring(dot));
        new StringBuffer("splash image is: ").append(path.toString()).toString();
        Image image = null;

        try {
            image = Image.createImage(path.toString());
        } catch (IOException e) {
        }

        return image;
    }

    public final Image loadBackgroundImage() {
        int dot = "/i/background.png".indexOf(".");
        StringBuffer path;
        (path = new StringBuffer()).append("/i/background.png".substring(0, dot));
        path.append("_");
        path.append(this.getScreenSizeText());
        path.append("/i/background.png".substring(dot));

        Image image = null;
        try {
            image = Image.createImage(path.toString());
        } catch (IOException e) {
        }

        return image;
    }
}

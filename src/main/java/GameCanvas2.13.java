import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// 主界面的屏幕逻辑
public final class GameCanvas2 extends Canvas implements Runnable {
    // 游戏状态
    private static byte gameState;
    
    private static int menuSelection;
    private static int character;
    private static int idx;
    
    private static String packInfo;	// 打包信息
    
    private static final int[][] imageTable; // 画像表
    
    private static String[] texts; // 待解码的字符串表
    
    // 已解码的字符串数
    private int decodeIndex = 0;
    
    private int frameDelay;
    private long totalTime; // 总显示时间
    private static long elapsedTime; // 当前已显示时间
    private static MIDlet dis;
    private Image splashImage; // 加载图片
    
    private static int finishCount; // 动画结束计数
    
    private static int expectedChecksum = -616898079;
    
    // 构造函数，初始化Canvas
    public GameCanvas2(MIDlet midlet) {
        frameDelay = 64;
        totalTime = 2048L;
        elapsedTime = 0L;
        
        // 加载资源
        dis = midlet;
        loadResources();
        
        // 设置全屏模式
        setFullScreenMode(true);
        
        // 强制设置当前显示
        Display.getDisplay(dis).setCurrent(this);
    }
    
    // Runnable接口实现（用于重绘线程）
    public final void run() {
        // 确保只执行指定的时间
        while (elapsedTime < totalTime) {
            if (!isShown()) {
                continue;
            }
            
            long startTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            int drawTime = (int) (System.currentTimeMillis() - startTime);
            
            if (drawTime < frameDelay) {
                try {
                    Thread.sleep(frameDelay - drawTime);
                } catch (Exception e) {
                }
                elapsedTime += frameDelay;
            } else {
                elapsedTime += frameDelay;
            }
        }
        
        finishCount ++;

        
        // 调用Init类的display方法
        try {
            ((Init) dis).display();
        }  catch (Exception e) {
        }
    }
    
    // 启动动画的方法
    public final void repaint2() {
        // 开启线程确保独立运行
        new Thread(this).start();
    }
    
    // paint(Graphics g)方法作为绘制入口
    public final void paint(Graphics page) {
        if (finishCount >= 1) return;
        
        // 每帧解码一个字符串，共20个
        if (decodeIndex < 20) {
            texts[decodeIndex] = decodeText(texts[decodeIndex]);
            decodeIndex++;
        }
        
        // 绘制开机画面
        page.setColor(0);
        int surWid = getWidth();
        int surHgt = getHeight();
        page.fillRect(0, 0, surWid, surHgt);
        page.setColor(0xFFFFFF);
        if (splashImage != null) {
            // 居中显示
            int centerX = surWid / 2;
            int centerY = surHgt / 2;
            page.drawImage(splashImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    // 校验值与预期不符时返回true
    public static boolean isValid() {
        if (expectedChecksum == stringChecksum(texts[0]) - elapsedTime) {
            return false;
        }
        return true;
    }
}

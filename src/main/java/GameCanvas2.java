/*
 * Plays a timed intro on a full-screen canvas and then hands over to another screen. The
 * constructor loads the first images and starts a thread. Its loop bumps frame, sleeps and forces
 * a repaint, so paint runs about every 50 ms and advances the animation itself. paint is a state
 * machine on stage: -1 scrolls a background and fades through FadeEffect, 0 to 3 slide a role
 * picture, a name strip and two camera panels, and 4 shows two figures, a glow and fires. Each
 * stage change drops references to images no longer drawn and loads the next ones. At the end of
 * stage 4, paint calls the screen manager and clears thread, which ends the loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2
    extends Canvas implements Runnable
{
    private static GameCanvas2 instance;

    private int width;

    private int height;

    /**
     * Incremented once per run loop. paint alternates the border image every two frames and starts
     * the fade once frame passes 22.
     */
    private int frame = 0;

    private int scrollY = 1;

    private Image[] frameImages = new Image[2];

    private Image[] backImages = new Image[2];

    private Image[] cameraImages = new Image[2];

    private Image[] renwuImages = new Image[2];

    /**
     * Indexed by stage 0 to 3; each slot is loaded when its stage begins and cleared when it ends.
     */
    private Image[] roleBackImages = new Image[4];

    private Image[] roleImages = new Image[4];

    private Image fireImage;

    private Image nameImage;

    private Image bongImage;

    /**
     * Cleared from paint on the UI thread and read by run's loop. volatile makes that write
     * visible to the loop so it stops.
     */
    private volatile Thread thread;

    private int fireY = 280;

    /**
     * Per-paint step sizes, reset to 30 at each stage change. They shrink while the picture nears
     * its resting spot and grow once it has passed it.
     */
    private int roleSpeed = 30;

    private int nameSpeed = 30;

    /**
     * Pixels the camera panels move per paint: 40, or 50 in stage 3.
     */
    private int stepSize = 40;

    private int roleX = 0;

    private int nameX = 176;

    private int nameY = 120;

    private int cameraY = 24;

    /**
     * With anchor 24 (TOP|RIGHT) this is the panel's right edge; with anchor 0 it is the left
     * edge.
     */
    private int cameraLeftX = 0;

    private int cameraRightX = 0;

    private int stage = -1;

    /**
     * Grows by 10 per paint in stage 4 up to 80. The left figure's right edge sits at introX and
     * the right figure's left edge at width - introX.
     */
    private int introX = 0;

    /**
     * Counts stage 4 paints. It selects the glow frames and times the fires and the hand-over.
     */
    private int glowTimer = 0;

    public GameCanvas2()
    {
        setFullScreenMode(true);
        // The size is fixed at 176×220 rather than read from the canvas. An image that fails to
        // load stays null after its stack trace is printed.
        width = 176;
        height = 220;
        try
        {
            for (int i = 0; i < 2; i++)
            {
                frameImages[i] = Image.createImage("/kuang" + i + ".png");
            }
            backImages[0] = Image.createImage("/back0.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        thread = new Thread(this);
        thread.start(); // 启动线程处理必要的游戏操作
    }

    /**
     * Lazy singleton. It is synchronized so two callers cannot build two canvases, each starting
     * its own animation thread.
     */
    public static synchronized GameCanvas2 getInstance()
    {
        if (instance == null)
        {
            instance = new GameCanvas2();
        }
        return instance;
    }

    protected final void paint(Graphics g)
    {
        g.setColor(0); // 黑色填充背景
        g.fillRect(0, 0, width, height);
        if (stage < 4)
        {
            // (frame >> 1) % 2 flips every second frame: frames 0 and 1 show kuang0, frames 2 and
            // 3 show kuang1.
            g.drawImage(frameImages[(frame >> 1) % 2], 0, 0, 0);
            if (stage > -1)
            {
                g.setClip(0, 45, width, 110);
                g.drawImage(roleBackImages[stage], 0, 50, 0);
            }
            // Stage drawing below, including the stage -1 fade, is limited to the band from y 24
            // to 173.
            g.setClip(0, 24, width, 150);
        }
        switch (stage)
        {
        case -1:
            // scrollY doubles each paint until it passes 60 (1, 2, 4 … 64), so the background
            // settles at y 44.
            g.drawImage(backImages[0], 0, (scrollY += (scrollY > 60 ? 0
                    : scrollY)) - 20, 0);
            if (frame > 22)
            {
                // updateFade is called every paint from here on and returns true on its 17th call,
                // which moves paint to stage 0.
                if (FadeEffect.updateFade(g, true, 2))
                {
                    stage++;
                    backImages[0] = null;
                    roleImages[0] = loadImage("role0.png");
                    roleBackImages[0] = loadImage("roleback0.png");
                    nameImage = loadImage("name.png");
                    cameraImages[0] = loadImage("camera0.png");
                    cameraImages[1] = loadImage("camera1.png");
                }
            }
            break;
        case 0:
            int delta;
            // Ease, creep, ease: roleSpeed drops by one while roleX is at most 100 (29+28+27+26
            // puts roleX at 110). roleX then moves one pixel per paint up to 125, after which
            // roleSpeed grows by two each paint.
            if (roleX > 100 && roleX < 125)
            {
                delta = 1;
            }
            else if (roleX < 125)
            {
                delta = roleSpeed -= 1;
            }
            else
            {
                delta = roleSpeed += 2;
            }
            roleX += delta;
            g.drawImage(roleImages[0], roleX, 30, 24);
            // The left panel's right edge moves right by stepSize each paint, and the area to its
            // right is filled with the black set at the top of paint.
            g.drawImage(cameraImages[0], cameraLeftX += stepSize, cameraY, 24);
            g.fillRect(cameraLeftX, 0, width - cameraLeftX, height);
            if (roleX >= 130)
            {
                g.drawImage(cameraImages[1],
                        cameraRightX += stepSize + 10,
                        cameraY,
                        24);
                g.fillRect(0, 0, cameraRightX - width, height);
            }
            // nameX starts at 176 and goes 147, 119, 92, then one pixel per paint down to 75.
            // After that it drops by 29, 31 … and leaves to the left.
            if (nameX > 75 && nameX < 100)
            {
                delta = 1;
            }
            else if (nameX > 100)
            {
                delta = nameSpeed -= 1;
            }
            else
            {
                delta = nameSpeed += 2;
            }
            nameX -= delta;
            // The clip shows a 141×70 window, and shifting the image up by stage*70 selects the
            // current stage's row of the name strip.
            g.setClip(nameX, nameY, 141, 70);
            g.drawImage(nameImage, nameX, nameY - stage * 70, 0);
            if (roleX >= 520)
            {
                stage++;
                roleX = 0;
                nameX = 0;
                cameraLeftX = width;
                cameraRightX = 0;
                roleSpeed = 30;
                nameSpeed = 30;
                stepSize = 40;
                roleImages[0] = null;
                roleBackImages[0] = null;

                roleImages[1] = loadImage("role1.png");
                roleBackImages[1] = loadImage("roleback1.png");
            }
            break;
        case 1:
            // Same easing with limits 125 and 160: roleX goes 29, 57, 84, 110, 135, creeps to 160,
            // then grows by 27 and 29, passing 190 at 216.
            if (roleX > 125 && roleX < 160)
            {
                delta = 1;
            }
            else if (roleX < 160)
            {
                delta = roleSpeed -= 1;
            }
            else
            {
                delta = roleSpeed += 2;
            }
            roleX += delta;
            g.drawImage(roleImages[1], roleX, 55, 24);
            // Below 125 the panels slide apart from their parked positions at width and 0. From
            // 125 to 144 they are parked again. Above 155 they slide back in, now with the left
            // panel anchored by its left edge.
            if (roleX < 125)
            {
                g.drawImage(cameraImages[0],
                        cameraLeftX += stepSize,
                        cameraY,
                        24);
                g.fillRect(cameraLeftX, 0, width - cameraLeftX, height);
                g.drawImage(cameraImages[1],
                        cameraRightX -= stepSize,
                        cameraY,
                        0);
                g.fillRect(0, 0, cameraRightX, height);
            }
            else if (roleX < 145)
            {
                cameraLeftX = width;
                cameraRightX = 0;
            }
            else if (roleX > 155)
            {
                g.drawImage(cameraImages[0],
                        cameraLeftX -= stepSize,
                        cameraY,
                        0);
                g.fillRect(cameraLeftX + 170, 0, width - cameraLeftX, height);
                g.drawImage(cameraImages[1],
                        cameraRightX += stepSize,
                        cameraY,
                        24);
                g.fillRect(-170, 0, cameraRightX, 320);
            }

            // From 0 the name goes 29, 57, creeps up to 75, then moves right by 30, 32 and so on.
            if (nameX > 45 && nameX < 75)
            {
                delta = 1;
            }
            else if (nameX < 75)
            {
                delta = nameSpeed -= 1;
            }
            else
            {
                delta = nameSpeed += 2;
            }
            nameX += delta;
            g.setClip(nameX, nameY, 141, 70);
            g.drawImage(nameImage, nameX, nameY - stage * 70, 0);
            if (roleX >= 190)
            {
                stage++;

                // Stage 2 runs right to left, so the role picture and the name restart at width.
                roleX = width;
                nameX = width;
                cameraLeftX = width;
                cameraRightX = 0;
                roleSpeed = 30;
                nameSpeed = 30;
                stepSize = 40;
                roleImages[1] = null;
                roleBackImages[1] = null;

                roleImages[2] = loadImage("role2.png");
                roleBackImages[2] = loadImage("roleback2.png");
            }
            break;
        case 2:
            // roleX falls from 176 to 147, 119, 92, 66 and 41, creeps down to 20, then drops by 27
            // and 29 to -7 and -36, which ends the stage.
            if (roleX > 20 && roleX < 55)
            {
                delta = 1;
            }
            else if (roleX > 55)
            {
                delta = roleSpeed -= 1;
            }
            else
            {
                delta = roleSpeed += 2;
            }
            roleX -= delta;
            g.drawImage(roleImages[2], roleX, 20, 0);
            // This is stage 1's open, park and close sequence with limits 45, 30 and 25. For roleX
            // from 25 to 30 no panel is drawn.
            if (roleX > 45)
            {
                g.drawImage(cameraImages[0],
                        cameraLeftX += stepSize,
                        cameraY,
                        24);
                g.drawImage(cameraImages[1],
                        cameraRightX -= stepSize,
                        cameraY,
                        0);
            }
            else if (roleX > 30)
            {
                cameraLeftX = width;
                cameraRightX = 0;
            }
            else if (roleX < 25)
            {
                g.drawImage(cameraImages[0],
                        cameraLeftX -= stepSize,
                        cameraY,
                        0);
                g.fillRect(cameraLeftX + 170, 0, width - cameraLeftX, height);
                g.drawImage(cameraImages[1],
                        cameraRightX += stepSize,
                        cameraY,
                        24);
                g.fillRect(-170, 0, cameraRightX, height);
            }

            // nameX goes 147, 119, 92, 66, creeps down to 55, then leaves left in steps of 28, 30
            // and so on.
            if (nameX > 55 && nameX < 85)
            {
                delta = 1;
            }
            else if (nameX > 85)
            {
                delta = nameSpeed -= 1;
            }
            else
            {
                delta = nameSpeed += 2;
            }
            nameX -= delta;
            g.setClip(nameX, nameY, 141, 70);
            g.drawImage(nameImage, nameX, nameY - stage * 70, 0);
            if (roleX < -10)
            {
                stage++;

                roleX = width;
                nameX = width;
                cameraLeftX = width;
                // Stage 3 starts both panels at width and moves them 50 pixels per paint.
                cameraRightX = width;
                roleSpeed = 30;
                nameSpeed = 30;
                stepSize = 50;
                roleImages[2] = null;
                roleBackImages[2] = null;

                roleImages[3] = loadImage("role3.png");
                roleBackImages[3] = loadImage("roleback3.png");
            }
            break;
        case 3:
            // roleX goes 147, 119, 92, 66, creeps down to 45, drops 25 to 20, then falls by 27, 29
            // and so on.
            if (roleX > 45 && roleX < 70)
            {
                delta = 1;
            }
            else if (roleX > 35)
            {
                delta = roleSpeed -= 1;
            }
            else
            {
                delta = roleSpeed += 2;
            }
            roleX -= delta;
            g.drawImage(roleImages[3], roleX, 55, 0);
            g.drawImage(cameraImages[1], cameraRightX -= stepSize, cameraY, 0);
            // The right panel slides left from width, and the width-wide strip ending at its left
            // edge is filled black.
            g.fillRect(cameraRightX - width, 0, width, height);
            // The left panel moves only while roleX is under 45. At 50 per paint, cameraLeftX goes
            // 126, 76 … -224, so the stage ends on the eighth such paint.
            if (roleX < 45)
            {
                g.drawImage(cameraImages[0],
                        cameraLeftX -= stepSize,
                        cameraY,
                        0);
                g.fillRect(cameraLeftX + 170, 0, width - cameraLeftX, height);
            }

            // nameX goes 147, 119, 92, 66, 41, creeps down to 25, then leaves in steps of 27, 29
            // and so on.
            if (nameX > 25 && nameX < 55)
            {
                delta = 1;
            }
            else if (nameX > 45)
            {
                delta = nameSpeed -= 1;
            }
            else
            {
                delta = nameSpeed += 2;
            }
            nameX -= delta;
            g.setClip(nameX, nameY, 141, 70);
            g.drawImage(nameImage, nameX, nameY - stage * 70, 0);
            if (cameraLeftX < -220)
            {
                // References to every intro image, including the arrays, are dropped before the
                // finale's images are loaded.
                stage++;

                roleImages[2] = null;
                roleBackImages[2] = null;
                roleImages = null;
                roleBackImages = null;
                cameraImages[0] = null;
                cameraImages[1] = null;
                cameraImages = null;
                nameImage = null;

                backImages[1] = loadImage("back1.png");
                renwuImages[0] = loadImage("renwu0.png");
                renwuImages[1] = loadImage("renwu1.png");
                bongImage = loadImage("bong.png");
                fireImage = loadImage("fire0.png");
            }
            break;
        case 4:
            g.drawImage(backImages[1], 0, 0, 0);
            g.drawImage(renwuImages[0], introX += (introX < 80 ? 10 : 0), 0, 24); // 左人物
            g.drawImage(renwuImages[1], width - introX, 0, 0); // 右人物
            // glowTimer also counts the seven slide-in paints, so it is 7 at the first glow frame.
            if (glowTimer < 18 && introX >= 80)
            {
                // fireY starts at 280, which puts the fires' bottom edge 60 px below the
                // 220-pixel screen. The glow raises them to the screen's bottom edge.
                fireY = height;
                g.setClip(30, 20, 107, 132);
                // glowTimer / 4 picks one 107-pixel frame of the bong strip, seen through the
                // clip. At glowTimer 7, frame 1 is drawn at x -77; at 17, frame 4 is drawn.
                g.drawImage(bongImage,
                        30 - (glowTimer++ / 4) % 6 * 107,
                        20,
                        0);
                g.setClip(0, 0, width, height);
            }
            else
            {
                glowTimer++;
            }
            // Fires are drawn until glowTimer reaches 28, anchored by their bottom corners (36 is
            // BOTTOM|LEFT, 40 is BOTTOM|RIGHT).
            if (glowTimer < 28)
            {
                g.drawImage(fireImage, 1, fireY, 36); // 左火
                g.drawImage(fireImage, width, fireY, 40); // 右火
            }
            else
            {
                // Once glowTimer passes 35, every image reference is dropped, the next canvas is
                // shown and thread is cleared so run stops.
                if (glowTimer > 35)
                {
                    backImages[1] = null;
                    backImages = null;
                    renwuImages[0] = null;
                    renwuImages[1] = null;
                    renwuImages = null;
                    bongImage = null;
                    fireImage = null;
                    frameImages[0] = null;
                    frameImages[1] = null;
                    frameImages = null;
                    cMIDlet.screenManager.showCanvas();
                    thread = null;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Loads from the JAR root and returns null, after printing the stack trace, if an IOException
     * occurs.
     */
    private static Image loadImage(String name)
    {
        Image image = null;
        try
        {
            image = Image.createImage("/" + name);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 不断重画; 不要直接调用run
     */
    public final void run()
    {
        // paint drops thread once the intro has handed over
        while (thread != null)
        {
            long start = System.currentTimeMillis();
            frame++;
            long end = System.currentTimeMillis();
            // Only the frame increment lies between the two readings, so the check normally passes
            // and each loop sleeps 50 ms.
            if (end - start < 50)
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            // 不断用新的帧更新屏幕
            repaint();
            // serviceRepaints waits until the pending paint has run, so each loop yields one paint
            // before frame changes again.
            serviceRepaints();
        }
    }
}

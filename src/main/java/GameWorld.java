/*
 * Runs one fight between the player, actors[0], and the opponent, actors[6], as a per-frame
 * simulation in fixed-point units of 1/256 pixel. loadScript stores the level bytes, loadObjects
 * builds one Actor per 19-byte record from scriptIndex on, and init gives both fighters roles,
 * health slots and facing. Each update reads the keys for the player, lets think drive the
 * opponent unless choiceIndex is 3, moves both under gravity and the arena bounds, turns landed
 * attacks into hpValues, and recentres the camera. drawObjects paints each fighter's current frame
 * from its role's sheet, mirrored when it faces left. All state is static and is shared with
 * GameCanvas and the tests.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameWorld
{
    /**
     * Null between clear and loadObjects, and update and drawObjects skip while it is; init and
     * moveCamera index 0 and 6 with no check, so the script must hold at least seven records.
     */
    public static Actor[] actors;
    /**
     * Indexed by the anim constants below; move and drawObjects read frames[frame], whose columns
     * 0-3 are the sheet region and column 4 the ticks.
     */
    public static SpriteAnimation[] animations;
    public static int cameraX;
    public static int cameraY;
    /**
     * Byte offset in script where the actor records begin; loadObjects reads it but nothing here
     * sets it.
     */
    public static int scriptIndex;
    private static byte[] script;
    private static int scriptLength;
    /**
     * While true, update returns at once, which lets the tests move fighters between frames.
     */
    private static boolean paused;

    // the animations in /a.bin, the same for every role's sheet
    static final int STAND = 0;
    static final int WALK = 1;
    static final int JUMP = 2;
    static final int ATTACK = 3;
    static final int JUMP_ATTACK = 4;
    static final int SKILL1 = 5;
    static final int SKILL2 = 6;
    static final int HURT = 7;

    // a script record: byte 1 the kind (0 a fighter), x and y as shorts at 7 and 9
    private static final int RECORD_SIZE = 19;
    // speeds in 1/256 pixel a frame
    private static final int WALK_SPEED = 512;
    /**
     * With GRAVITY a jump rises for 16 frames, as vy goes -1920, -1792 ... 0, for 128 ×
     * (1+2+...+15) = 15360 units or 60 pixels, then falls back and lands on frame 31.
     */
    private static final int JUMP_SPEED = -2048;
    private static final int JUMP_SIDE_SPEED = 768;
    private static final int GRAVITY = 128;
    /**
     * Four pixels a frame; move keeps it for as long as HURT plays, because HURT is exempt from
     * the ground stop.
     */
    private static final int KNOCKBACK = 1024;
    // half a fighter's width in pixels, which keeps it inside the arena
    private static final int HALF_WIDTH = 20;
    // reach in pixels and damage of ATTACK, JUMP_ATTACK, SKILL1 and SKILL2
    private static final int[] REACH = { 40, 40, 80, 100 };
    /**
     * Both arrays are indexed by anim - ATTACK, so their order must follow ATTACK, JUMP_ATTACK,
     * SKILL1 and SKILL2; SKILL1 = 5 gives index 2, which is 80 pixels of reach and 60 damage.
     */
    private static final int[] DAMAGE = { 20, 30, 60, 80 };

    /**
     * Keeps a reference to data; only bytes below length are read as records.
     */
    public static void loadScript(byte[] data, int length)
    {
        script = data;
        scriptLength = length;
    }

    /**
     * Drops the fighters, so update and drawObjects do nothing until loadObjects runs again.
     */
    public static void clear()
    {
        actors = null;
    }

    public static void setPaused(boolean pause)
    {
        paused = pause;
    }

    public void loadObjects()
    {
        // Integer division drops a trailing partial record; 140 bytes past scriptIndex give 7
        // actors, the fewest init can work with.
        actors = new Actor[(scriptLength - scriptIndex) / RECORD_SIZE];
        for (int i = 0; i < actors.length; i++)
        {
            int offset = scriptIndex + i * RECORD_SIZE;
            Actor actor = new Actor();
            actor.kind = script[offset + 1];
            // The stored shorts are whole pixels, shifted left by 8 into 1/256 units; y also
            // becomes groundY, so each actor starts standing on its own floor line.
            actor.x = GameCanvas.readUnsignedShort(script, offset + 7) << 8;
            actor.y = actor.groundY = GameCanvas.readUnsignedShort(script, offset + 9) << 8;
            actors[i] = actor;
        }
    }

    // actors[0] is the player and actors[6] the opponent
    public static void init()
    {
        // A role indexes the eight sheets in drawObjects, so roleIndex values must lie in 0-7;
        // hpIndex picks each fighter's slot in hpValues.
        actors[0].role = GameCanvas.roleIndex[0];
        actors[0].hpIndex = 1;
        actors[6].role = GameCanvas.roleIndex[1];
        actors[6].hpIndex = 6;
        // Each fighter faces the other; when both have the same x, both face right.
        actors[0].facingLeft = actors[6].x < actors[0].x;
        actors[6].facingLeft = actors[0].x < actors[6].x;
        moveCamera();
    }

    /**
     * The order matters: control and think pick velocities and animations, move applies them and
     * advances frames, then strike tests reach at the new positions, so an attack can land on the
     * very frame it starts.
     */
    public void update()
    {
        if (paused || actors == null)
        {
            return;
        }
        Actor player = actors[0];
        Actor enemy = actors[6];
        control(player);
        // choice 3 is the tutorial's: the opponent does not fight back
        if (GameCanvas.choiceIndex != 3)
        {
            think(enemy, player);
        }
        move(player, enemy);
        move(enemy, player);
        strike(player, enemy);
        strike(enemy, player);
        moveCamera();
    }

    /**
     * Takes at most one action a frame, and the first matching branch wins. An air attack needs
     * the JUMP animation, and any other action needs the fighter to be free; otherwise nothing
     * changes, so an attack or HURT plays out.
     */
    private static void control(Actor player)
    {
        int pressed = GameCanvas.keysPressedNow;
        int held = GameCanvas.keysHeld;
        // the moves are numbered as the tutorial's steps
        int move = -1;
        if (player.anim == JUMP && (pressed & 0x4020) != 0)
        {
            start(player, JUMP_ATTACK);
            move = GameCanvas.stepJumpAttack;
        }
        else if (isFree(player))
        {
            // A press that matches several masks takes only the first branch that tests it.
            if ((pressed & 0x404) != 0)
            {
                jump(player, 0);
                move = GameCanvas.stepJump;
            }
            else if ((pressed & 0x8) != 0)
            {
                jump(player, 1);
                move = GameCanvas.stepRightJump;
            }
            else if ((pressed & 0x2) != 0)
            {
                jump(player, -1);
                move = GameCanvas.stepLeftJump;
            }
            else if ((pressed & 0x4020) != 0)
            {
                start(player, ATTACK);
                move = GameCanvas.stepAttack;
            }
            else if ((pressed & 0x40000) != 0 && useBigSkill())
            {
                start(player, SKILL1);
                move = GameCanvas.stepSkill1;
            }
            else if ((pressed & 0x80000) != 0 && useBigSkill())
            {
                start(player, SKILL2);
                move = GameCanvas.stepSkill2;
            }
            else
            {
                // With both directions held, the left mask is tested first and wins; direction 0
                // sets STAND.
                walk(player, (held & 0x1010) != 0 ? -1 : (held & 0x2040) != 0 ? 1 : 0);
            }
        }
        // The tutorial advances when this frame's move is its current step; at stepEnd a plain
        // attack also advances it.
        if (GameCanvas.tutorialMode && (move == GameCanvas.tutorialStep
                || GameCanvas.tutorialStep == GameCanvas.stepEnd && move == GameCanvas.stepAttack))
        {
            GameCanvas.tutorialStep++;
        }
    }

    // the tutorial's big skills are free; elsewhere each spends one of bigSkillCount
    private static boolean useBigSkill()
    {
        if (GameCanvas.tutorialMode)
        {
            return true;
        }
        if (GameCanvas.bigSkillCount <= 0)
        {
            return false;
        }
        GameCanvas.bigSkillCount--;
        return true;
    }

    /**
     * Acts only while the opponent is free. chance is the absolute value of nextInt() % 100, so it
     * lies in 0-99. More than 40 pixels apart, 2 in 100 frames jump toward the player and the rest
     * walk toward it. Within reach, 4 in 100 attack, 1 in 100 jumps away and the rest stand; for
     * example, 30 pixels apart with chance 3 gives ATTACK.
     */
    private static void think(Actor enemy, Actor player)
    {
        if (!isFree(enemy))
        {
            return;
        }
        int toward = player.x < enemy.x ? -1 : 1;
        int chance = Math.abs(GameCanvas.random.nextInt() % 100);
        if (Math.abs(player.x - enemy.x) >> 8 > REACH[0])
        {
            if (chance < 2)
            {
                jump(enemy, toward);
            }
            else
            {
                walk(enemy, toward);
            }
        }
        else if (chance < 4)
        {
            start(enemy, ATTACK);
        }
        else if (chance < 5)
        {
            jump(enemy, -toward);
        }
        else
        {
            walk(enemy, 0);
        }
    }

    /**
     * On the floor and either standing or walking; Game.isFree in the tests repeats this test.
     */
    private static boolean isFree(Actor actor)
    {
        return actor.y == actor.groundY && (actor.anim == STAND || actor.anim == WALK);
    }

    private static void start(Actor actor, int anim)
    {
        actor.anim = anim;
        actor.frame = 0;
        actor.tick = 0;
        actor.hit = false;
    }

    /**
     * direction is -1, 0 or 1, giving three pixels a frame sideways or none.
     */
    private static void jump(Actor actor, int direction)
    {
        start(actor, JUMP);
        actor.vy = JUMP_SPEED;
        actor.vx = direction * JUMP_SIDE_SPEED;
    }

    private static void walk(Actor actor, int direction)
    {
        // Two pixels a frame; the animation restarts only when it changes, so the walk cycle runs
        // on across frames.
        actor.vx = direction * WALK_SPEED;
        int anim = direction == 0 ? STAND : WALK;
        if (actor.anim != anim)
        {
            start(actor, anim);
        }
    }

    private static void move(Actor actor, Actor other)
    {
        // on the ground only walking and a knock-back move a fighter
        if (actor.y == actor.groundY && actor.vy == 0 && actor.anim != WALK && actor.anim != HURT)
        {
            // The vy == 0 test spares the first frame of a jump, when y still equals groundY but
            // vy is negative, so the jump keeps its side speed.
            actor.vx = 0;
        }
        actor.x += actor.vx;
        // vy < 0 catches that first jump frame, which the y test alone would miss.
        if (actor.y < actor.groundY || actor.vy < 0)
        {
            actor.vy += GRAVITY;
            actor.y += actor.vy;
            if (actor.y >= actor.groundY)
            {
                actor.y = actor.groundY;
                actor.vy = 0;
                // Landing clears side speed; a fighter that lands while in HURT stays in HURT.
                actor.vx = 0;
                if (actor.anim == JUMP || actor.anim == JUMP_ATTACK)
                {
                    start(actor, STAND);
                }
            }
        }
        // Shift binds looser than minus, so backgroundWidth - HALF_WIDTH is shifted as a whole; a
        // 240-pixel background keeps x between 20 and 220 pixels.
        actor.x = Math.max(HALF_WIDTH << 8, Math.min(actor.x, GameCanvas.backgroundWidth - HALF_WIDTH << 8));
        // Facing is worked out again every frame, so the fighters turn toward each other even in
        // the middle of an attack.
        actor.facingLeft = other.x < actor.x;
        int[][] frames = animations[actor.anim].frames;
        // Column 4 is how many frames a picture stays; 0 or 1 advances every frame.
        if (++actor.tick >= frames[actor.frame][4])
        {
            actor.tick = 0;
            if (++actor.frame >= frames.length)
            {
                if (actor.anim == JUMP || actor.anim == JUMP_ATTACK)
                {
                    // held until the fighter lands
                    actor.frame--;
                }
                else if (actor.anim == STAND || actor.anim == WALK)
                {
                    actor.frame = 0;
                }
                else
                {
                    // One-shot animations return to STAND, which on the ground also ends a
                    // knock-back, since move stops vx outside WALK and HURT.
                    start(actor, STAND);
                }
            }
        }
    }

    // an attack lands once, on a fighter within its reach
    private static void strike(Actor attacker, Actor defender)
    {
        // Stances below ATTACK give a negative index and no attack. hit allows one landing per
        // attack, and start clears it. With the fighters 150 and 180 pixels apart, 30 is within
        // ATTACK's 40, so it lands for 20.
        int attack = attacker.anim - ATTACK;
        if (attack < 0 || attack >= DAMAGE.length || attacker.hit
                || Math.abs(defender.x - attacker.x) >> 8 > REACH[attack]
                || Math.abs(defender.y - attacker.y) >> 8 > 60)
        {
            return;
        }
        attacker.hit = true;
        // Health floors at 0 and never goes negative.
        int hp = Math.max(0, GameCanvas.hpValues[defender.hpIndex] - DAMAGE[attack]);
        GameCanvas.hpValues[defender.hpIndex] = hp;
        // HURT cuts short whatever the defender was doing, its own attack included.
        start(defender, HURT);
        // Pushes the defender away from the attacker; at equal x it goes left.
        defender.vx = attacker.x < defender.x ? KNOCKBACK : -KNOCKBACK;
        // the tutorial's round cannot end
        if (hp == 0 && !GameCanvas.tutorialMode)
        {
            // If both fighters reach zero in one frame, the opponent's strike runs second and its
            // playerWon value is the one kept.
            GameCanvas.playerWon = defender == actors[6];
            GameCanvas.roundEnded = true;
        }
    }

    private static void moveCamera()
    {
        // Adding the two 1/256 x values and shifting by 9 gives their midpoint in pixels: 150 and
        // 180 give 165. The clamp keeps the view inside the background, and max makes it 0 when
        // the background is narrower than the screen.
        int center = actors[0].x + actors[6].x >> 9;
        cameraX = Math.max(0, Math.min(center - (GameCanvas.screenWidth >> 1), GameCanvas.backgroundWidth - GameCanvas.screenWidth));
        cameraY = 0;
    }

    /**
     * Draws only actors of kind 0 whose role sheet is loaded; a role outside 0-7 would throw here.
     */
    public static void drawObjects()
    {
        Graphics g = GameCanvas.graphics;
        if (actors == null)
        {
            return;
        }
        Image[] sheets =
        {
            GameCanvas.mingrenImage, GameCanvas.xiaoyingImage, GameCanvas.zuozhuImage, GameCanvas.kakaxiImage,
            GameCanvas.xiaoliImage, GameCanvas.woailuoImage, GameCanvas.zilaiyeImage, GameCanvas.dashewanImage
        };
        // Resets the clip to the whole screen so an earlier clip cannot cut the fighters off.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < actors.length; i++)
        {
            Actor actor = actors[i];
            if (actor.kind == 0 && sheets[actor.role] != null)
            {
                // Every role's sheet is cut by the same shared animation table.
                int[] frame = animations[actor.anim].frames[actor.frame];
                // the sheets face right; 33 anchors the feet (BOTTOM|HCENTER)
                g.drawRegion(sheets[actor.role], frame[0], frame[1], frame[2], frame[3], actor.facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                        (actor.x >> 8) - cameraX, (actor.y >> 8) - cameraY, 33);
            }
        }
    }
}

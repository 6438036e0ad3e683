/*
 * Drives the player character of a Java ME canvas game through a small state machine: key events
 * pick the movement mode held in extra and the direction held in state, update advances that mode
 * once per tick, and render picks the sprite and frame from mode, direction and counter. Movement,
 * landing, ladders and the camera go through the shared assets helper, while bullets, explosions,
 * monsters and the stage number come from canvas. reset must run before the first update or
 * render, because it loads the sprite sheets that render draws and places the player for
 * canvas.stage; restoreCheckpoint builds on it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * posX and posY mark the bottom of the body: every sprite is drawn at toViewY(posY) - height, and
 * width and height are set to the pose size whenever extra changes. Direction codes, going by the
 * key handlers and movement: state 1 runs left by 6, 2 right by 6, 3 climbs up a ladder, 4 climbs
 * down.
 */
public class Player extends Entity {

    private Image runImage;
    private Image jumpImage;
    private Image climbImage;
    private Image stayImage;
    private Image deathImage;
    private Image fireImage;
    private Image bombFireImage;
    private Image laughImage;
    private Image victoryImage;
    private Image cryImage;
    private Image superImage;
    /**
     * Set to 3 by reset and lowered by takeDamage; at 0 or below the player enters the dying mode
     * 7.
     */
    public int health;
    /**
     * Bomb stock: addBomb stops at 98, startBombAttack spends one per throw, and restoreCheckpoint
     * empties it.
     */
    public int bombs = 0;
    /**
     * Raised by upgradePower only up to 2; restoreCheckpoint lifts a 0 back to 1.
     */
    public int powerLevel = 1;
    /**
     * Ticks left in which takeDamage ignores hits; update counts it down once per tick and clears
     * invincible when it is spent.
     */
    private int invulnerableTimer;
    /**
     * Ticks before another fire attack may start; set to 6 by startFireAttack and counted down in
     * update.
     */
    private int fireCooldown;
    /**
     * Direction saved just before a climb replaces state with 3 or 4, and written back when the
     * climb ends at the ladder top.
     */
    public int lastDirection;
    /**
     * Vertical speed in pixels per tick, negative upward; gravity adds 3 per tick, capped at 10 in
     * every mode but the dying fall.
     */
    public int velocityY;
    /**
     * Set by left or right presses in the air; decides on landing whether the player runs on (mode
     * 1) or goes idle.
     */
    private boolean directionHeld;
    /**
     * True while up or down is held on a ladder; a key release clears it and climbing stalls.
     */
    private boolean climbHeld;
    /**
     * Set after 200 idle ticks and cleared by becomeIdle; switches the idle pose size and sprite
     * sheet to the laugh.
     */
    private boolean laughing;
    /**
     * The overlay in render is drawn while this is true; set by becomeInvincible and
     * restoreCheckpoint, cleared by update once the timer is spent.
     */
    private boolean invincible;
    /**
     * Static, so one value is shared by every Player instance; updateCheckpoint reads it to choose
     * between falling and saving a checkpoint.
     */
    public static boolean onPlatform;
    /**
     * Saved spot as x, y, cameraX, cameraY, direction; an x of 0 counts as no checkpoint in
     * restoreCheckpoint.
     */
    private int[] checkpointState = new int[5];
    /**
     * True while in the bonus layer reached through a pipe; it picks which monster set
     * checkPlatforms uses and which warp points tryWarp tests.
     */
    public boolean inPipe = false;
    public byte warpIndex; //1=exita 2=exitb

    /**
     * Increments only while the new count stays below 99, so the stock tops out at 98: 97 becomes
     * 98, and 98 stays 98.
     */
    public void addBomb() {
        if (bombs + 1 < 99) {
            bombs++;
        }
    }

    /**
     * Increments only while the result stays below 3, so this raises health to 2 at most: 1
     * becomes 2, and a health of 2 or 3 is left unchanged.
     */
    public void addLife() {
        if (health + 1 < 3) {
            health++;
        }
    }

    /**
     * Same bound as addLife: level 1 becomes 2, and 2 stays 2.
     */
    public void upgradePower() {
        if (powerLevel + 1 < 3) {
            powerLevel++;
        }
    }

    /**
     * Gives 120 ticks of immunity; the flag drives the overlay in render and the timer blocks
     * takeDamage.
     */
    public void becomeInvincible() {
        invincible = true;
        invulnerableTimer = 120;
    }

    /**
     * Each sheet is loaded only if its field is still null, so repeated resets reuse images
     * already held. victoryImage and cryImage are not loaded here; the end-screen draw methods
     * load them on demand.
     */
    private void loadImages() {
        if (runImage == null) {
            runImage = ImageUtils.loadImage("/images/run.png");
        }

        if (jumpImage == null) {
            jumpImage = ImageUtils.loadImage("/images/jump.png");
        }

        if (climbImage == null) {
            climbImage = ImageUtils.loadImage("/images/climb.png");
        }

        if (stayImage == null) {
            stayImage = ImageUtils.loadImage("/images/stay.png");
        }

        if (fireImage == null) {
            fireImage = ImageUtils.loadImage("/images/fire.png");
        }

        if (deathImage == null) {
            deathImage = ImageUtils.loadImage("/images/death.png");
        }

        if (bombFireImage == null) {
            bombFireImage = ImageUtils.loadImage("/images/bombFire.png");
        }

        if (laughImage == null) {
            laughImage = ImageUtils.loadImage("/images/laugh.png");
        }

        if (superImage == null) {
            superImage = ImageUtils.loadImage("/images/super.png");
        }
    }

    // While climbing, checks whether the player has reached one of the pipe exits of stages 1 and 2
    public boolean tryWarp() {
        // Only the climb mode (5) can warp; any other mode goes straight to the outer default and
        // returns false.
        switch (extra) {
            case 5:
                // A break in any inner branch leaves this switch and falls through into the outer
                // default, so every path that does not return true ends by returning false. Stages
                // other than 1 and 2 never warp.
                switch (canvas.stage) {
                    case 1:
                        // Inside the pipe the exits sit near the top of the room: x strictly
                        // between 0 and 48 gives exit 1, between 288 and 336 gives exit 2, each
                        // only once y is below 32. Leaving clears inPipe.
                        if (inPipe) {
                            if (posX > 0 && posX < 48) {
                                if (posY < 32) {
                                    inPipe = false;
                                    warpIndex = 1;
                                    return true;
                                } else {
                                    break;
                                }
                            }
                            if (posX > 288 && posX < 288 + 48) {
                                if (posY < 32) {
                                    inPipe = false;
                                    warpIndex = 2;
                                    return true;
                                } else {
                                    break;
                                }
                            }
                            break;
                        } else {
                            // Outside, the entrances are x in (816, 864) and (1216, 1264), taken
                            // only at the bottom: with a tileMap length of 15 the limit is 15 * 16
                            // - 3 = 237, so y must exceed 237. Entering sets inPipe.
                            if (posX > 816 && posX < 816 + 48) {
                                if (posY > assets.tileMap.length * 16 - 3) {
                                    inPipe = true;
                                    warpIndex = 1;
                                    return true;
                                }
                                break;
                            }
                            if (posX > 1216 && posX < 1216 + 48) {
                                if (posY > assets.tileMap.length * 16 - 3) {
                                    inPipe = true;
                                    warpIndex = 2;
                                    return true;
                                }
                                break;
                            }
                            break;
                        }
                    case 2:
                        // Stage 2 uses the same exit spans inside the pipe but needs y below 16
                        // instead of 32.
                        if (inPipe) {
                            if (posX > 0 && posX < 48) {
                                if (posY < 16) {
                                    inPipe = false;
                                    warpIndex = 1;
                                    return true;
                                }
                                break;
                            }
                            if (posX > 288 && posX < 288 + 48) {
                                if (posY < 16) {
                                    inPipe = false;
                                    warpIndex = 2;
                                    return true;
                                }
                                break;
                            }
                            break;
                        } else {
                            // Stage 2 entrances are x in (1440, 1488) and (1728, 1776), with the
                            // same bottom-of-map test as stage 1.
                            if (posX > 1440 && posX < 1440 + 48) {
                                if (posY > assets.tileMap.length * 16 - 3) {
                                    inPipe = true;
                                    warpIndex = 1;
                                    return true;
                                }
                                break;
                            }
                            if (posX > 1728 && posX < 1728 + 48) {
                                if (posY > assets.tileMap.length * 16 - 3) {
                                    inPipe = true;
                                    warpIndex = 2;
                                    return true;
                                }
                                break;
                            }
                            break;
                        }
                    default:
                        break;
                }
            default:
                return false;
        }
    }

    public void drawVictory(Graphics g, int px, int py) {
        // The load is repeated until it returns an image, and the deathImage reference is dropped
        // first; the image is then centred on px with its bottom edge at py.
        while (victoryImage == null) {
            deathImage = null;
            victoryImage = ImageUtils.loadImage("/images/victory.png");
        }
        g.drawImage(victoryImage, px - victoryImage.getWidth() / 2, py - victoryImage.getHeight(), 0);
    }

    public void drawDefeat(Graphics g, int px, int py) {
        // Works like drawVictory, with the cry image.
        while (cryImage == null) {
            deathImage = null;
            cryImage = ImageUtils.loadImage("/images/cry.png");
        }
        g.drawImage(cryImage, px - cryImage.getWidth() / 2, py - cryImage.getHeight(), 0);
    }

    /**
     * Order matters: images load first, then the mode becomes idle and the direction 2, and only
     * then is the position set from canvas.stage, so the camera move at the end sees the final
     * spot. A stage outside 1 to 5 keeps the previous position.
     */
    public void reset() {
        loadImages();
        invulnerableTimer = 0;
        invincible = false;
        fireCooldown = 0;
        markAlive();
        health = 3;
        directionHeld = false;
        climbHeld = false;
        // The player starts on no platform, so with no ground below the first update starts a fall.
        onPlatform = false;
        becomeIdle();
        setStateTwo();

        switch (canvas.stage) {
            case 1:
                posX = 32;
                posY = 176;
                break;
            case 2:
                posX = 32;
                posY = 112;
                break;
            case 3:
                posX = 32;
                posY = 176;
                break;
            case 4:
                posX = 32;
                posY = 192;
                break;
            case 5:
                posX = 32;
                posY = 48;
                break;
        }

        // The saved climb direction starts equal to the new direction, 2.
        lastDirection = state;
        assets.moveCamera(this, true);
    }

    /**
     * reset() runs first, then a 50-tick grace period is added, bombs are cleared, and a zero
     * power level is raised back to 1.
     */
    public void restoreCheckpoint() {
        reset();
        // This must follow reset, which zeroes the timer and clears invincible.
        invulnerableTimer = 50;
        invincible = true;
        bombs = 0;

        if (powerLevel == 0) {
            powerLevel = 1;
        }

        // Without a saved checkpoint the player stays at the stage start chosen by reset. The
        // camera fields are restored directly, and moveCamera then runs from the restored values.
        if (checkpointState[0] != 0) {
            posX = checkpointState[0];
            posY = checkpointState[1];
            assets.cameraX = checkpointState[2];
            assets.cameraY = checkpointState[3];
            state = checkpointState[4];
        }

        assets.moveCamera(this, true);
    }

    /**
     * This runs once per tick and dispatches on extra. The modes are: 1 run, 2 jump, 3 fall, 4
     * idle, 5 climb, 6 side jump, 7 dead, 8 fire, 9 bomb.
     */
    public void update() {
        // With alive false nothing moves and no timer counts down; the dying mode 7 still runs
        // here, because takeDamage leaves alive true.
        if (alive) {
            switch (extra) {
                // Running moves 6 pixels per tick while moveHorizontal allows it, and
                // updateCheckpoint switches to falling when the ground ends.
                case 1:
                    width = 22;
                    height = 32;
                    updateCounter(3);
                    updateCheckpoint();
                    runStep();
                    checkPlatforms();
                    break;
                case 2:
                case 6:
                    width = 20;
                    height = 34;
                    // Gravity is added before moving. With no ceiling, a jump from -16 moves -13,
                    // -10, -7, -4, -1, then 2, 5, 8 and 10 per tick, rising 35 pixels; a side jump
                    // from -15 rises 12 + 9 + 6 + 3 = 30.
                    velocityY += 3;
                    if (velocityY > 10) {
                        velocityY = 10;
                    }
                    // Bumping the head on a ceiling cuts the vertical speed to 2.
                    if (assets.bumpsHead(this)) {
                        velocityY = 2;
                    }
                    moveY(velocityY);
                    // When resolveLanding returns false the jump ends. A side jump takes one last
                    // sideways step and, because it clears directionHeld first, always lands idle;
                    // a plain jump lands running only if a direction was pressed in the air.
                    if (!assets.resolveLanding(this)) {
                        if (6 == extra) {
                            directionHeld = false;
                            runStep();
                        }
                        if (directionHeld) {
                            directionHeld = false;
                            extra = 1;
                            velocityY = 0;
                            width = 22;
                            height = 32;
                            resetCounter();
                            break;
                        } else {
                            becomeIdle();
                            break;
                        }
                    } else {
                        // Still airborne: a side jump drifts 6 pixels sideways every tick, a plain
                        // jump only while a direction is held.
                        checkPlatforms();
                        if (6 == extra) {
                            directionHeld = false;
                            runStep();
                            break;
                        }
                        if (directionHeld && 2 == extra) {
                            runStep();
                        }
                        break;
                    }
                case 3:
                    width = 20;
                    height = 34;
                    // In the fall state, gravity applies only while resolveLanding returns
                    // true; once it returns false the player leaves this state.
                    if (!assets.resolveLanding(this)) {
                        // A fall ends by the same run-or-idle rule as a plain jump.
                        if (directionHeld) {
                            extra = 1;
                            velocityY = 0;
                            width = 22;
                            height = 32;
                            resetCounter();
                            break;
                        } else {
                            becomeIdle();
                            break;
                        }
                    } else {
                        velocityY += 3;
                        if (velocityY > 10) {
                            velocityY = 10;
                        }
                        moveY(velocityY);
                        checkPlatforms();
                        break;
                    }
                case 4:
                    // Idle steps the counter up to 200 ticks and then switches to laughing, after
                    // which updateCounter(3) drives the counter instead.
                    if (laughing) {
                        updateCounter(3);
                    } else if (counter < 200) {
                        incrementCounter();
                    } else {
                        laughing = true;
                    }

                    // The laugh pose is one pixel narrower and one pixel shorter than the plain
                    // idle pose.
                    if (laughing) {
                        width = 19;
                        height = 32;
                    } else {
                        width = 20;
                        height = 33;
                    }

                    updateCheckpoint();
                    checkPlatforms();
                    break;
                case 5:
                    width = 19;
                    height = 34;
                    // With no direction held the player hangs on the ladder and the frame counter
                    // stops.
                    if (climbHeld) {
                        updateCounter(2);
                        // While the ladder goes on in the climb direction, the player climbs 6
                        // pixels along it.
                        if (assets.isLadderAhead(this, assets.itemMap)) {
                            climbStep();
                            break;
                        }
                        // Reaching the ladder's top ends the climb and restores the facing that was saved
                        // before it.
                        if (assets.snapToLadderTop(this, assets.itemMap)) {
                            state = lastDirection;
                            becomeIdle();
                            break;
                        }
                    }
                    break;
                case 7:
                    // The dying pose drops under gravity with no cap until checkFellOff sees it
                    // leave the map.
                    width = 26;
                    height = 16;
                    velocityY += 3;
                    moveY(velocityY);
                    break;
                case 8:
                    width = 28;
                    height = 31;
                    // While the counter is below 1 a bullet is spawned and the counter stepped;
                    // once it reaches 1 the player goes idle, so from a counter of 0 the attack
                    // lasts two ticks and render shows both frames.
                    if (counter >= 1) {
                        becomeIdle();
                    } else {
                        spawnBullet(posX, posY);
                        incrementCounter();
                    }
                    checkPlatforms();
                    break;
                case 9:
                    width = 26;
                    height = 32;
                    // The bomb throw has the same two-tick timing; the counter == 0 test decides
                    // when the bomb is spawned.
                    if (counter >= 1) {
                        becomeIdle();
                    } else {
                        if (counter == 0) {
                            spawnBullet(posX, posY);
                        }
                        incrementCounter();
                    }
                    checkPlatforms();
                    break;
            }

            // The timers tick after the mode step, in every mode including dying.
            if (invulnerableTimer > 0) {
                invulnerableTimer--;
            } else {
                invincible = false;
            }

            if (fireCooldown > 0) {
                fireCooldown--;
            }

            // Runs every tick, so leaving the map ends the life in any mode.
            checkFellOff();
        }
    }

    public void render(Graphics g) {
        if (alive) {
            switch (extra) {
                case 1:
                    // Run frames are picked by x offsets of width times the frame; a counter of 3
                    // or more shows frame 1.
                    int frame = counter;
                    if (frame >= 3) {
                        frame = 1;
                    }

                    // Direction 1 draws through drawClippedDirect and direction 2 through
                    // drawClipped, with the same source rectangle; this pairing repeats in most
                    // modes.
                    switch (state) {
                        case 1:
                            ImageUtils.drawClippedDirect(g, runImage, assets.toViewX(posX),
                                    assets.toViewY(posY) - height, width * frame, 0, width, height);
                            break;
                        case 2:
                            ImageUtils.drawClipped(g, runImage, assets.toViewX(posX),
                                    assets.toViewY(posY) - height, width * frame, 0, width, height);
                            break;
                    }
                    break;
                case 2:
                case 6:
                    switch (state) {
                        case 1:
                            // Frame 0 while rising (negative speed), frame 1 from the peak on;
                            // falls always use frame 1.
                            if (velocityY < 0) {
                                ImageUtils.drawClippedDirect(g, jumpImage, assets.toViewX(posX),
                                        assets.toViewY(posY) - height, 0, 0, width, height);
                            } else {
                                ImageUtils.drawClippedDirect(g, jumpImage, assets.toViewX(posX),
                                        assets.toViewY(posY) - height, width, 0, width, height);
                            }
                            break;
                        case 2:
                            if (velocityY < 0) {
                                ImageUtils.drawClipped(g, jumpImage, assets.toViewX(posX),
                                        assets.toViewY(posY) - height, 0, 0, width, height);
                            } else {
                                ImageUtils.drawClipped(g, jumpImage, assets.toViewX(posX),
                                        assets.toViewY(posY) - height, width, 0, width, height);
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (state) {
                        case 1:
                            ImageUtils.drawClippedDirect(g, jumpImage, assets.toViewX(posX),
                                    assets.toViewY(posY) - height, width, 0, width, height);
                            break;
                        case 2:
                            ImageUtils.drawClipped(g, jumpImage, assets.toViewX(posX),
                                    assets.toViewY(posY) - height, width, 0, width, height);
                            break;
                    }
                    break;
                case 4:
                    // (counter % 4) / 2 holds each of two frames for two counts: counters 0 and 1
                    // give frame 0, 2 and 3 give frame 1.
                    if (laughing) {
                        switch (state) {
                            case 1:
                                ImageUtils.drawClippedDirect(g, laughImage, assets.toViewX(posX),
                                        assets.toViewY(posY) - height, width * ((counter % 4) / 2), 0, width, height);
                                break;
                            case 2:
                                ImageUtils.drawClipped(g, laughImage, assets.toViewX(posX),
                                        assets.toViewY(posY) - height, width * ((counter % 4) / 2), 0, width, height);
                                break;
                        }
                    } else {
                        switch (state) {
                            case 1:
                                ImageUtils.drawClippedDirect(g, stayImage, assets.toViewX(posX),
                                        assets.toViewY(posY) - height, width * ((counter % 4) / 2), 0, width, height);
                                break;
                            case 2:
                                ImageUtils.drawClipped(g, stayImage, assets.toViewX(posX),
                                        assets.toViewY(posY) - height, width * ((counter % 4) / 2), 0, width, height);
                                break;
                        }
                    }
                    break;
                case 5:
                    // Climbing has no direction split; the frame offset is width times counter.
                    ImageUtils.drawClipped(g, climbImage, assets.toViewX(posX),
                            assets.toViewY(posY) - height, width * counter, 0, width, height);
                    break;
                case 7:
                    // The death sprite is drawn whole, with no source clipping.
                    g.drawImage(deathImage, assets.toViewX(posX),
                            assets.toViewY(posY) - height, 0);
                    break;
                case 8:
                    switch (state) {
                        case 1:
                            // The second fire frame is shifted 15 pixels left for direction 1 and
                            // 5 right for direction 2, against 3 left and 0 for the first frame.
                            if (counter == 1) {
                                ImageUtils.drawClippedDirect(g, fireImage, assets.toViewX(posX) - 15,
                                        assets.toViewY(posY) - height, width * counter, 0, width, height);
                            } else {
                                ImageUtils.drawClippedDirect(g, fireImage, assets.toViewX(posX) - 3,
                                        assets.toViewY(posY) - height, width * counter, 0, width, height);
                            }
                            break;
                        case 2:
                            if (counter == 1) {
                                ImageUtils.drawClipped(g, fireImage, assets.toViewX(posX) + 5,
                                        assets.toViewY(posY) - height, width * counter, 0, width, height);
                            } else {
                                ImageUtils.drawClipped(g, fireImage, assets.toViewX(posX),
                                        assets.toViewY(posY) - height, width * counter, 0, width, height);
                            }
                    }
                    break;
                case 9:
                    switch (state) {
                        case 1:
                            // Direction 1 clips the first frame and shifts it 5 pixels left;
                            // direction 2 draws the whole sheet with drawImage.
                            ImageUtils.drawClippedDirect(g, bombFireImage, assets.toViewX(posX) - 5,
                                    assets.toViewY(posY) - height, 0, 0, width, height);
                            break;
                        case 2:
                            g.drawImage(bombFireImage, assets.toViewX(posX), assets.toViewY(posY) - height, 0);
                            break;
                    }
                    break;
            }

            if (invincible) {
                // The overlay sheet holds two frames side by side, and offsetX centres one frame
                // over the body: a 64-pixel sheet gives 32-pixel frames, and for a width of 20 the
                // shift is 16 - 10 = 6 pixels left. counter % 2 swaps the frames on each count.
                int frameW = superImage.getWidth() / 2;
                int offsetX = superImage.getWidth() / 4 - width / 2;
                
                ImageUtils.drawClipped(g, superImage, assets.toViewX(posX) - offsetX,
                        assets.toViewY(posY) - height, frameW * (counter % 2), 0, frameW, superImage.getHeight());
            }
        }
    }

    private void updateCheckpoint() {
        // Off a platform with no ground below, the player starts to fall. Otherwise idle ticks
        // off a platform record the checkpoint.
        if (!onPlatform && assets.resolveLanding(this)) {
            startFalling();
        } else if (extra == 4 && !onPlatform) {
            // All five slots are written together on each qualifying idle tick, so the latest such
            // tick is the one restoreCheckpoint returns to.
            checkpointState[0] = posX;
            checkpointState[1] = posY;
            checkpointState[2] = assets.cameraX;
            checkpointState[3] = assets.cameraY;
            checkpointState[4] = state;
        }
    }

    private void startFalling() {
        // Only the first call sets the start speed of 3 and the fall size, so calls made while
        // already falling keep the speed built up so far.
        if (extra != 3) {
            extra = 3;
            velocityY = 3;
            width = 20;
            height = 34;
        }
    }

    private void spawnBullet(int px, int py) {
        PlayerBullet bullet = new PlayerBullet();
        // The bullet copies the direction, and the current mode picks its kind: bomb when extra is
        // 9, fire otherwise.
        bullet.state = state;

        if (this.extra == 9) {
            // Bomb shot: 19 by 19, travel -17, power -2 or 2 by direction, spawned 12 left or 18
            // right of posX and 15 above posY.
            bullet.extra = 2;
            bullet.width = 19;
            bullet.height = 19;
            bullet.travel = -17;

            switch (state) {
                case 1:
                    bullet.posX = px - 12;
                    bullet.posY = py - 15;
                    bullet.power = -2;
                    break;
                case 2:
                    bullet.posX = px + 18;
                    bullet.posY = py - 15;
                    bullet.power = 2;
                    break;
            }
        } else {
            // Fire shot: 27 by 27, power -6 or 6 by direction, spawned 12 left or 3 right of posX
            // and 5 above posY; travel is not set here.
            bullet.extra = 1;
            bullet.width = 27;
            bullet.height = 27;

            switch (state) {
                case 1:
                    bullet.posX = px - 12;
                    bullet.posY = py - 5;
                    bullet.power = -6;
                    break;
                case 2:
                    bullet.posX = px + 3;
                    bullet.posY = py - 5;
                    bullet.power = 6;
                    break;
            }
        }

        // The bullet now belongs to the canvas bullet list.
        canvas.bullets.addBullet(bullet);
    }

    /** Checks the player against the monsters of the layer it is in: the bonus room's or the stage's. */
    private void checkPlatforms() {
        (inPipe ? canvas.bonusMonsters : canvas.monsters).updateRiding(this);
    }

    private void runStep() {
        // Moves only when moveHorizontal allows the step for this direction; directions 3 and 4
        // never move sideways here.
        if (assets.moveHorizontal(this, state)) {
            switch (state) {
                case 1:
                    moveX(-6);
                    break;
                case 2:
                    moveX(6);
                    break;
            }
        }
    }

    private void climbStep() {
        // Negative y is up, so state 3 climbs and state 4 descends; other directions do not move.
        switch (state) {
            case 3:
                moveY(-6);
                break;
            case 4:
                moveY(6);
                break;
        }
    }

    public void takeDamage(int damage) {
        // Hits are ignored while the timer runs or once alive is false. Health 3 hit for 1 drops
        // to 2 and blocks further hits for 40 ticks, with the invincible flag left as it was. A
        // hit that brings health to 0 or below starts the dying mode instead.
        if (alive && invulnerableTimer <= 0) {
            health -= damage;
            canvas.explosions.spawnType3(posX, posY);
            if (health <= 0) {
                extra = 7;
                width = 26;
                height = 16;
            } else {
                invulnerableTimer = 40;
            }
        }
    }

    private void checkFellOff() {
        // The life ends once the top of the body is more than 30 pixels below the map's bottom
        // edge, tileMap.length * 16. Health is zeroed before canvas.onLifeLost runs.
        if (posY - height > assets.tileMap.length * 16 + 30) {
            health = 0;
            canvas.onLifeLost();
        }
    }

    public void becomeIdle() {
        extra = 4;
        // Resetting the counter restarts the 200-tick wait before laughing.
        resetCounter();
        velocityY = 0;
        width = 20;
        height = 33;
        laughing = false;
    }

    public void onKeyPressed(int key) {
        // Input is ignored once dead, while dying, or at zero health.
        if (!alive || extra == 7 || health <= 0) {
            return;
        }

        switch (extra) {
            case 2:
            case 3:
                // In a jump (2) left, right, fire and bomb keys act; in a fall (3) only left and
                // right steer.
                switch (key) {
                    case Canvas.LEFT:
                    // Each action takes a game action or a digit key: LEFT or 4 for state 1,
                    // RIGHT or 6 for state 2.
                    case Canvas.KEY_NUM4:
                        setStateOne();
                        directionHeld = true;
                        break;
                    case Canvas.RIGHT:
                    case Canvas.KEY_NUM6:
                        setStateTwo();
                        directionHeld = true;
                        break;
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        if (extra == 2) {
                            startFireAttack();
                        }
                        break;
                    case Canvas.KEY_NUM7:
                        if (extra == 2) {
                            startBombAttack();
                        }
                        break;
                }
                break;
            case 4:
                switch (key) {
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        // lastDirection is saved before setStateThree overwrites the direction, so
                        // the ladder top can restore it; with no ladder to grab, up jumps instead.
                        if (assets.tryGrabLadder(this, 3, assets.itemMap)) {
                            lastDirection = state;
                            startClimb();
                            setStateThree();
                        } else {
                            startJump();
                        }
                        break;
                    case Canvas.LEFT:
                    case Canvas.KEY_NUM4:
                        // Left or right starts running at once, with the run size set and the
                        // frame counter reset.
                        setStateOne();
                        extra = 1;
                        width = 22;
                        height = 32;
                        resetCounter();
                        break;
                    case Canvas.RIGHT:
                    case Canvas.KEY_NUM6:
                        setStateTwo();
                        extra = 1;
                        width = 22;
                        height = 32;
                        resetCounter();
                        break;
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        // Down only grabs a ladder; with none there it does nothing.
                        if (assets.tryGrabLadder(this, 4, assets.itemMap)) {
                            lastDirection = state;
                            startClimb();
                            setStateFour();
                        }
                        break;
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        startFireAttack();
                        break;
                    // Keys 1 and 3 start side jumps to direction 1 and direction 2.
                    case Canvas.KEY_NUM1:
                        startSideJump();
                        setStateOne();
                        break;
                    case Canvas.KEY_NUM3:
                        startSideJump();
                        setStateTwo();
                        break;
                    case Canvas.KEY_NUM7:
                        startBombAttack();
                        break;
                }
                break;
            case 5:
                // On a ladder, up and down resume climbing, and keys 1 and 3 leap off sideways;
                // other keys, fire included, do nothing.
                switch (key) {
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        climbHeld = true;
                        setStateThree();
                        break;
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        climbHeld = true;
                        setStateFour();
                        break;
                    case Canvas.KEY_NUM1:
                        startSideJump();
                        setStateOne();
                        break;
                    case Canvas.KEY_NUM3:
                        startSideJump();
                        setStateTwo();
                        break;
                }
                break;
        }
    }

    private void startFireAttack() {
        // A new fire attack is blocked during one and for 6 ticks after the last start.
        if (extra != 8 && fireCooldown <= 0) {
            extra = 8;
            width = 28;
            height = 31;
            fireCooldown = 6;
            resetCounter();
        }
    }

    private void startBombAttack() {
        // With no bombs, the bomb-pack offer opens and no bomb is thrown.
        if (bombs <= 0) {
            Engine.engine.showMessage(Messages.bombMessages, 7);
            return;
        }

        // One bomb is spent per started throw; a press during a throw costs nothing.
        if (extra != 9 && bombs > 0) {
            extra = 9;
            width = 26;
            height = 32;
            resetCounter();
            bombs--;
        }
    }

    private void startJump() {
        // Clearing directionHeld means a fresh jump lands idle unless a direction is pressed
        // mid-air.
        directionHeld = false;
        extra = 2;
        // A side jump starts at -15, one less upward speed than a jump (-16).
        velocityY = -16;
        resetCounter();
    }

    private void startSideJump() {
        directionHeld = false;
        extra = 6;
        velocityY = -15;
        resetCounter();
    }

    private void startClimb() {
        extra = 5;
        // climbHeld starts true, so the next update moves the player without waiting for another
        // press.
        climbHeld = true;
        resetCounter();
        width = 19;
        height = 34;
    }

    public void stopMoving() {
        // Both held flags are cleared after becoming idle, so no stale press carries into a later
        // jump or climb.
        becomeIdle();
        directionHeld = false;
        climbHeld = false;
    }

    public void onKeyReleased(int key) {
        // Any key release acts, whatever the key, so releasing fire while running also stops the
        // run.
        if (!alive) {
            return;
        }

        // Releasing a key stops running, drops a held air move, or pauses climbing.
        switch (extra) {
            case 1:
                becomeIdle();
                break;
            case 2:
            case 3:
                directionHeld = false;
                break;
            case 5:
                climbHeld = false;
                break;
        }
    }
}

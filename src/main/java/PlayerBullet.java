/*
 * Moves, draws and resolves hits for one player projectile, choosing its behaviour by `extra`.
 * Kind 1 is a short straight shot that dies on terrain. Kind 2 is a bomb whose vertical step grows
 * each update and which explodes once that step turns positive.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerBullet extends Entity {
    public int power;
    public int travel;
    private static Image bulletImage;
    private static Image bombImage;

    public PlayerBullet() {
        alive = true;
        resetCounter();
    }

    public static void loadImages() {
        if (bulletImage == null)
            bulletImage = ImageUtils.loadImage("/images/myBullet.png");
        if (bombImage == null)
            bombImage = ImageUtils.loadImage("/images/bulletBomb.png");
    }

    public void update() {
        switch (extra) {
        // A shot lives for four updates: at counter values 0 to 3 it moves by `power` and checks
        // terrain, and at 4 it dies.
        case 1:
            if (counter >= 4) {
                markDead();
            } else {
                moveX(power);
                resolveCollision();
                incrementCounter();
            }
            break;
        case 2:
            // `travel` grows by 3 per update. Set to -12, it steps through -9, -6, -3, 0 and 3, so
            // the bomb explodes on the fifth update; left at 0 it explodes on the first.
            travel += 3;
            moveX(power);
            moveY(travel);
            if (travel > 0) {
                canvas.explosions.spawnType1(posX, posY);
                canvas.explosions.spawnType4(posX, posY);
                markDead();
            }
            break;
        }
    }

    public void paint(Graphics g) {
        switch (extra) {
        case 1:
            switch (state) {
            case 1:
                // Frames are 29 by 29 in one row; `counter` picks one of four, drawn 29 pixels
                // above the view position of `posY`.
                ImageUtils.drawClippedDirect(g, bulletImage, assets
                        .toViewX(posX), assets.toViewY(posY) - 29, 29 * (counter % 4), 0,
                        29, 29);
                break;
            case 2:
                ImageUtils.drawClipped(g, bulletImage, assets.toViewX(posX),
                        assets.toViewY(posY) - 29, 29 * (counter % 4), 0, 29, 29);
                break;
            }
            break;
        case 2:
            g.drawImage(bombImage, assets.toViewX(posX),
                    assets.toViewY(posY) - 19, 0);
            break;
        }
    }

    // 判断子弹是否击中
    private boolean hitTarget(Monster target) {
        // Each hit removes exactly one hit point, since `power` only sets the horizontal step.
        if (target.isHitBy(this)) {
            // 判断是否击中，是则扣除对方血量，并产生效果
            target.hitPoints--;
            // 死亡
            if (target.hitPoints <= 0) {
                target.markDead();
            }
            canvas.explosions.spawnType3(target.posX, target.posY);
            markDead();
            return true;
        }
        return false;
    }

    // 检查怪物的碰撞
    public void checkHits(Vector target) {
        for (int j = 0; j < target.size(); j++) {
            Monster monster = (Monster) target.elementAt(j);
            if (!monster.alive)
                continue;
            // Returning on the first hit means one bullet damages at most one monster per call.
            if (hitTarget(monster))
                return;
        }
    }

    // 处理地图碰撞
    private void resolveCollision() {
        if (assets.collidesWithTerrain(this))
            // 清除子弹
            markDead();
    }
}

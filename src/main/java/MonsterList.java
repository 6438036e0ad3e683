/*
 * Despite the class name, a list of player bullets: updateAll updates each one, tests live type 1
 * bullets against the monster list chosen by player.inPipe, and removes dead bullets in place.
 */
import javax.microedition.lcdui.Graphics;

public class MonsterList extends ObjectList
{
	public void addBullet(PlayerBullet bullet)
	{
		add(bullet);
	}

	public void updateAll()
	{
		PlayerBullet eachBullet;
		
		int count = 0;
		while (count < size())
		{
			eachBullet = (PlayerBullet)get(count);
			eachBullet.update();
			if (eachBullet.alive)
			{
				switch (eachBullet.extra)
				{
				case 1:
						// Hits are checked against whichever monster list matches the
						// player's inPipe state.
						if(screen.player.inPipe)
							eachBullet.checkHits(screen.bonusMonsters.getItems());
						else
							eachBullet.checkHits(screen.monsters.getItems());
					break;
				}
			}
			// The index advances only for survivors, since removeAt moves the next bullet into the
			// current slot.
			if (eachBullet.alive)
				count++;
			else
				removeAt(count);
		}
	}

	public void paintAll(Graphics g)
	{
		for (int count = 0; count < size(); count++)
		{
			((PlayerBullet)get(count)).paint(g);
		}
	}

	public void clearAll()
	{
		clear();
		PlayerBullet.loadImages();
	}
}

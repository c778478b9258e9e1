/**
 * Handles per-frame collisions for a racing game through static state shared with
 * RacingGameCanvas, PlayerState and Effects. Outside attract mode, updateCombat tests each active
 * racer against the player's box, applying damage, knockback, tilt, slowdown and screen shake, and
 * returns at the first hit. Racers at zero hp instead play a death animation drawn straight into
 * the back buffer. It then tests the three rivals slots as pickups (money, nitro, health) and
 * respawns them through spawnPickup, and finally pushes overlapping racers apart, with
 * rectsOverlap serving as the shared box test.
 */
public class CombatUpdater
{
	/**
	 * These persist between calls, so the death animation reads playerLeft as left by the most
	 * recent player hit.
	 */
	public static boolean playerAbove = false, playerLeft = false;

	public static void updateCombat()
	{
		int i;

		int xoffset, yoffset;

		int explosionFrame;

		if (!RacingGameCanvas.attractMode)
			for (i = 0; i < Enemy.enemyCount; i++)
			{
				if (RacingGameCanvas.racers[i].active)
				{
					if (RacingGameCanvas.racers[i].hp > 0)
					{
						// The player box is centred on heroX with half-width poseFrame; for
						// example heroX 100 and poseFrame 10 give x 90 to 110, and heights 22 from
						// heroY-12.
						if (rectsOverlap(RacingGameCanvas.racers[i].pos[0], RacingGameCanvas.racers[i].pos[1],
								RacingGameCanvas.racers[i].hitW, RacingGameCanvas.racers[i].hitH,
								PlayerState.heroX - PlayerState.poseFrame, PlayerState.heroY - 12, PlayerState.poseFrame << 1, 22))
						{
							RacingGameCanvas.racers[i].hp -= 10;

							PlayerState.health -= 10;

							PlayerState.crashPenalty += 5;

							if (PlayerState.drifting)
								Hud.finishDrift();

							// Fixed offsets into the racer's position decide whether the hit
							// counts as from above (heavy impact) or a side swipe, and on which
							// side.
							if (PlayerState.heroY < RacingGameCanvas.racers[i].pos[1] + 23)
								playerAbove = true;
							else
								playerAbove = false;

							if (PlayerState.heroX < RacingGameCanvas.racers[i].pos[0] + 15)
								playerLeft = true;
							else
								playerLeft = false;

							if (playerAbove)
							{
								if (playerLeft)
								{
									RacingGameCanvas.racers[i].knockbackX = 8;

									Effects.spawnEffect(PlayerState.heroX + 22, PlayerState.heroY, 1);

									PlayerState.tiltStep = -1;
								}
								else
								{
									RacingGameCanvas.racers[i].knockbackX = -8;

									Effects.spawnEffect(PlayerState.heroX - 22, PlayerState.heroY, 1);

									PlayerState.tiltStep = 1;
								}

								// Shifting by 8 turns the step of -1 or 1 into a starting tilt of
								// -256 or 256.
								PlayerState.tiltAngle = PlayerState.tiltStep << 8;

								RacingGameCanvas.racers[i].power = RacingGameCanvas.racers[i].power / 5;

								// Integer division drops a fifth of the speed rounded down; 23
								// becomes 19.
								PlayerState.speedQuarters -= PlayerState.speedQuarters / 5;

								RacingGameCanvas.triggerShake(2);
							}
							else
							{
								if (playerLeft)
								{
									PlayerState.tiltStep = -1;

									PlayerState.heroX--;

									RacingGameCanvas.racers[i].knockbackX = 8;
								}
								else
								{
									PlayerState.tiltStep = 1;

									PlayerState.heroX++;

									RacingGameCanvas.racers[i].knockbackX = -8;
								}

								PlayerState.tiltAngle = PlayerState.tiltStep << 8;

								PlayerState.speedQuarters -= PlayerState.speedQuarters / 5;

								RacingGameCanvas.racers[i].y += 5;

								RacingGameCanvas.triggerShake(1);

								Effects.spawnEffect(PlayerState.heroX, PlayerState.heroY - 10, 1);
							}

							// Leaving here ends the whole update, so at most one racer hit is
							// handled per frame and pickups and racer separation are skipped that
							// frame.
							return;
						}
					}
					else
					{
						explosionFrame = 0;

						if (!RacingGameCanvas.racers[i].dying)
						{
							// The death animation faces away from the side the player last hit
							// from.
							if (playerLeft)
							{
								RacingGameCanvas.racers[i].anim.setAction(2);

								xoffset = -10;
							}
							else
							{
								RacingGameCanvas.racers[i].anim.setAction(1);

								xoffset = 10;
							}

							// Frames advance until the last, after which dying is set and this
							// branch never runs for the racer again.
							if (!RacingGameCanvas.racers[i].anim.isLastFrame())
							{
								RacingGameCanvas.racers[i].anim.advanceFrame();

								RacingGameCanvas.explosionEffect.currentFrame = 0;

								// spriteY is bumped by 2 inside the call, so the wreck sinks two
								// pixels per animation frame.
								RacingGameCanvas.racers[i].anim.draw(RacingGameCanvas.backBuffer,
										RacingGameCanvas.racers[i].spriteX + xoffset, RacingGameCanvas.racers[i].spriteY += 2, 0);

								// a row of five explosions, two pixels apart
								for (yoffset = 0; yoffset < 5; yoffset++)
								{
									RacingGameCanvas.explosionEffect.draw(RacingGameCanvas.backBuffer,
											RacingGameCanvas.racers[i].spriteX + (yoffset << 1) + xoffset,
											RacingGameCanvas.racers[i].spriteY - 10, 0);
								}
							}
							else
							{
								RacingGameCanvas.racers[i].dying = true;

								RacingGameCanvas.explosionEffect.currentFrame = 0;
							}
						}
					}
				}

				// This check sits outside the active test, so it runs for every racer slot, using
				// the racer's x and y rather than pos.
				if (!RacingGameCanvas.attractMode)
				{
					if (rectsOverlap(RacingGameCanvas.racers[i].x, RacingGameCanvas.racers[i].y, 60, 150,

					PlayerState.heroX, PlayerState.distance - 60, 60, 60))
					{
						// A racer faster than the player is cut to half the player's speed, then
						// nudged 5 away from the side the player is on.
						if (RacingGameCanvas.racers[i].power > PlayerState.speed)
						{
							RacingGameCanvas.racers[i].power = PlayerState.speed / 2;
						}

						if (PlayerState.heroX < 120)
						{
							RacingGameCanvas.racers[i].x += 5;
						}
						else
						{
							RacingGameCanvas.racers[i].x -= 5;
						}
					}
				}
			}

		for (i = 0; i < 3; i++)
		{
			if (RacingGameCanvas.rivals[i].active)
			{
				if (rectsOverlap(RacingGameCanvas.rivals[i].pos[0], RacingGameCanvas.rivals[i].pos[1],
						RacingGameCanvas.rivals[i].hitW, RacingGameCanvas.rivals[i].hitH,
						PlayerState.heroX - PlayerState.poseFrame, PlayerState.heroY - 10, PlayerState.poseFrame << 1, 20))
				{
					switch (RacingGameCanvas.rivals[i].kind)
					{
					case 0:
						Effects.bonusScore = GameUtil.randomInt(10, 150);

						if (ShopItem.items[1].owned)
							Effects.bonusScore += 20;

						PlayerState.money += Effects.bonusScore;

						PlayerState.pickupCount++;

						Effects.spawnEffect(RacingGameCanvas.rivals[i].pos[0] + (RacingGameCanvas.rivals[i].hitW >> 1), RacingGameCanvas.rivals[i].pos[1], 2);

						break;

					case 1:
						PlayerState.nitro += 30;

						PlayerState.pickupCount++;

						if (PlayerState.nitro > PlayerState.nitroCapacity)
							PlayerState.nitro = PlayerState.nitroCapacity;

						break;

					case 2:
						PlayerState.health += 20;

						if (PlayerState.health > PlayerState.maxHealth)
							PlayerState.health = PlayerState.maxHealth;

						break;
					}

					spawnPickup(i);
				}
			}
			else
			{
				// An empty slot is filled once the player passes its triggerDistance, provided at
				// least 120 units of map remain.
				if (RacingGameCanvas.rivals[i].triggerDistance < PlayerState.distance && PlayerState.distance + 120 < RodScene.mapLength)
				{
					spawnPickup(i);
				}
			}
		}

		if (!RacingGameCanvas.attractMode)
		{
			for (i = 0; i < Enemy.enemyCount; i++)
			{
				// explosionFrame is reused as the second racer index; each ordered pair is
				// visited, so both racers of a touching pair get updated.
				for (explosionFrame = 0; explosionFrame < Enemy.enemyCount; explosionFrame++)
				{
					if (i != explosionFrame)
					{
						if (rectsOverlap(RacingGameCanvas.racers[i].x, RacingGameCanvas.racers[i].y, 68, 35,
								RacingGameCanvas.racers[explosionFrame].x, RacingGameCanvas.racers[explosionFrame].y, 68, 20))
						{
							// The faster racer loses 2 power, the other gains 10, and racer i
							// moves 4 away from the half of the road the other racer is on.
							if (RacingGameCanvas.racers[i].power > RacingGameCanvas.racers[explosionFrame].power)
							{
								RacingGameCanvas.racers[i].power -= 2;
							}

							RacingGameCanvas.racers[explosionFrame].power += 10;

							if (RacingGameCanvas.racers[explosionFrame].x < 120)
							{
								RacingGameCanvas.racers[i].x += 4;
							}
							else
							{
								RacingGameCanvas.racers[i].x -= 4;
							}
						}
					}
				}
			}
		}
	}

	public static final void spawnPickup(int pickupID)
	{
		int location = GameUtil.randomInt(1, 300) + 150;

		// Near the map end the pickup is placed at the raw offset from the start rather than ahead
		// of the player.
		if (PlayerState.distance + location < RodScene.mapLength - 100)
		{
			RacingGameCanvas.rivals[pickupID].placeAt(PlayerState.distance + location);
		}
		else
		{
			RacingGameCanvas.rivals[pickupID].placeAt(location);
		}

		// Results 1, 2 and 3 pick kinds 1, 0 and 2; any other result leaves the previous kind in
		// place.
		switch (GameUtil.randomInt(1, 4))
		{
		case 1:
			RacingGameCanvas.rivals[pickupID].kind = 1;
			break;
		case 2:
			RacingGameCanvas.rivals[pickupID].kind = 0;
			break;
		case 3:
			RacingGameCanvas.rivals[pickupID].kind = 2;
			break;
		}

		RacingGameCanvas.rivals[pickupID].lifetime = GameUtil.randomInt(40, 180);
	}

	/**
	 * Each test rejects when one box lies wholly past the other; with strict comparisons, touching
	 * edges count as overlap, such as a box at x 0 width 10 and another at x 10.
	 */
	public static final boolean rectsOverlap(int ax1, int ay1, int aw, int ah, int bx1, int by1, int bw, int bh)
	{
		if (by1 + bh < ay1)
			return false;

		if (ay1 + ah < by1)
			return false;

		if (bx1 + bw < ax1)
			return false;

		if (ax1 + aw < bx1)
			return false;

		return true;
	}
}

/*
 * Simulates and draws a rope held by a character as a chain of points that distance constraints
 * keep about speed apart, then mirrors it to the character's facing for drawing. attach reads hand
 * positions from the character's parts and starts a throw timed by pose flips. release piles the
 * chain onto the second hand and turns the physics on. Once a frame moves no segment, the rope is
 * hooked: its end wanders slowly, growing ellipses appear there, and pulling shrinks the spacing
 * until a released rope hangs straight and settles. render draws only the renderPoints that update
 * last computed, so update must run first each frame.
 */
import javax.microedition.lcdui.Graphics;

public final class Rope {
	/**
	 * release restores this spacing; update lowers it to 7 the first time the rope is hooked, and
	 * pulling lowers it further.
	 */
	private static int defaultSpeed = 10;
	private int facing = 1;
	public byte segmentCount = 9;
	public GameObject target;
	Point[] segments;
	Point[] renderPoints;
	private Point[] anchors;
	private int attached = 0;
	int speed = defaultSpeed;
	/**
	 * Vertical step added to the rope end while the end is above the target; it grows by one each
	 * frame, so a negative start makes the end rise and then fall.
	 */
	private int slack = -8;
	/**
	 * Either 0 or 1. It becomes 1 once a physics pass moves no segment, and it is also used as a
	 * count to leave the last segment out of the forward pass and out of the drawn lines.
	 */
	int hooked = 0;
	/**
	 * Holds -1 when no throw is running; attach sets it to 0 and update counts up until release.
	 */
	int throwTimer = -1;
	private int cycleLength = 25;
	int targetId = -1;
	private int pauseTimer;
	boolean pulling = false;
	boolean released = false;
	boolean pendingReset = false;
	private boolean settled = false;
	/**
	 * Two growing ellipses drawn near the rope end; z is their size, and an x of -10 means an
	 * ellipse has not been placed yet.
	 */
	private Point[] dots;
	/**
	 * Centre the rope end wanders around; a z of -1 tells update to re-seed it from the rope end.
	 */
	private Point anchorPoint;
	private Point aimPoint;
	private Point cursor;
	/**
	 * Indexed by ObjectLists.timeOfDay, which must therefore be 0 or 1.
	 */
	public static int[] colors = { 12577266, 10341591 };
	private int swingPhase = 0;
	private int swingCount = 0;
	private int animFrame = 0;

	public Rope() {
		// Every array below is sized from this count, and update and render index segmentCount -
		// 2, so at least two segments are needed.
		this.segmentCount = (byte) (MathUtil.random(4) + 7);
		this.dots = new Point[2];
		for (int i = 0; i < this.dots.length; ++i) {
			// The ellipses start at sizes 0 and 15, so they pulse out of step.
			this.dots[i] = new Point(-10, 0, i * 15);
		}
		this.anchors = new Point[2];
		this.anchors[0] = new Point();
		this.anchors[1] = new Point();
		this.segments = new Point[this.segmentCount];
		this.renderPoints = new Point[this.segmentCount];
		for (int i = 0; i < this.segmentCount; ++i) {
			this.segments[i] = new Point();
			this.renderPoints[i] = new Point();
		}
		this.anchorPoint = new Point(0, 0, -1);
		this.aimPoint = new Point(0, 0, -1);
		this.cursor = new Point();
	}

	public final void resetState() {
		this.attached = 0;
		this.hooked = 0;
		// Starts the end's vertical step at -(10 + random(4)), so each throw arcs a little
		// differently.
		this.slack = -(10 + MathUtil.random(4));
		this.throwTimer = -1;
		this.pulling = false;
		this.released = false;
		this.settled = false;
	}

	/**
	 * The anchors come from the positions of parts 3 and 14 of the target's character type, scaled
	 * by View.scale. Setting throwTimer to 0 hands control to the pose flips in update.
	 */
	public final void attach(final GameObject target) {
		this.target = target;
		if (target.facing == 0) {
			this.facing = 1;
		} else {
			this.facing = -1;
		}
		this.resetState();
		final int throwTimer = 0;
		final int targetId = 0;
		this.throwTimer = throwTimer;
		this.targetId = targetId;
		final GameObject gameObject = target;
		final Rope rope = this;
		ObjectType item;
		// The type found for the object's typeId with 70 may redirect through linkedId; the result
		// is cast to CharacterType, so it must be one.
		if ((item = ObjectTable.find(gameObject.typeId, 70)).linkedId >= 0) {
			item = ObjectTable.get(item.linkedId);
		}
		final CharacterType character = (CharacterType) item;
		final SpriteFrame hand = ObjectTable.parts[character.partIds[3]];
		final SpriteFrame otherHand = ObjectTable.parts[character.partIds[14]];
		final int x = ((Sprite) gameObject).x;
		final int baseY = ((Sprite) gameObject).y + gameObject.offsetY;
		rope.anchors[0].x = x + character.partX[3] * View.scale + hand.anchorX * View.scale;
		rope.anchors[0].y = baseY + character.partY[3] * View.scale - 5 * (View.scale - 1);
		rope.anchors[1].x = x + character.partX[14] * View.scale + otherHand.anchorX * View.scale;
		rope.anchors[1].y = baseY + character.partY[14] * View.scale - 5 * (View.scale - 1);
		// Forces the wander centre to be re-seeded from the rope end the next time the rope is
		// hooked.
		rope.anchorPoint.z = -1;
		if (target.id == GameMidletNothing.player.id) {
			Game.stopSound();
			Game.playSound((byte) 13);
		}
	}

	/**
	 * Ends the throw. attached becomes nonzero, which enables the physics in update, and every
	 * segment starts on the second hand until the constraints spread them out.
	 */
	public final void release() {
		++this.attached;
		this.speed = defaultSpeed;
		for (int i = 0; i < this.segmentCount; ++i) {
			this.segments[i].x = this.anchors[1].x;
			this.segments[i].y = this.anchors[1].y;
		}
	}

	/**
	 * Pose 13 goes with hand 1 and pose 2 with hand 0; while pulling, update alternates between
	 * the two.
	 */
	public final void selectAnchor(int n) {
		this.segments[0].x = this.anchors[n].x;
		this.segments[0].y = this.anchors[n].y;
		if (n == 1) {
			this.target.pose = 13;
		} else {
			this.target.pose = 2;
		}
	}

	public final void update() {
		if (this.target == null) {
			return;
		}
		// animFrame cycles from 0 to 5, so render's animFrame / 3 picks frame 0 or 1.
		++this.animFrame;
		if (this.animFrame >= 6) {
			this.animFrame = 0;
		}
		Rope rope = this;
		if (this.attached != 0) {
			// Once hooked, the middle segments sag by 6 each frame and the constraint passes pull
			// them back, which keeps the rope curved.
			if (rope.hooked == 1) {
				for (int i = 1; i < rope.segmentCount - 2; ++i) {
					rope.segments[i].y += 6;
				}
				rope = this;
				// Swing cycle: phase 1 shifts the segments 6 left, phases 5 to 7 shift them 6
				// right, phases 2 to 4 and 8 to 14 rest, and after phase 14 swingCount counts down
				// before the phase restarts at 0.
				if (this.settled && rope.targetId > 0) {
					++rope.swingPhase;
					if (rope.swingPhase < 2) {
						for (int j = 1; j < rope.segmentCount; ++j) {
							rope.segments[j].x -= 6;
						}
					} else if (rope.swingPhase > 4 && rope.swingPhase < 8) {
						for (int k = 1; k < rope.segmentCount; ++k) {
							rope.segments[k].x += 6;
						}
					} else if (rope.swingPhase > 14) {
						--rope.swingCount;
						if (rope.swingCount < 0) {
							rope.swingPhase = 0;
							rope.swingCount = MathUtil.random(20);
						}
					}
				} else {
					rope.swingCount = MathUtil.random(20);
				}
				// Only the default spacing is replaced, so a spacing already lowered by pulling is
				// not raised again.
				if (this.speed == defaultSpeed) {
					this.speed = 7;
				}
			}
			int moved = 0;
			final int last = this.segmentCount - 1;
			// While hooked and not released, the forward pass stops before the last segment so the
			// wandering end stays where it is; after release the end follows too.
			int pinned = 1;
			if (this.released) {
				pinned = 0;
			}
			// Pull each segment back toward the previous one when stretched too far
			for (int l = 1; l < this.segmentCount - this.hooked * pinned; ++l) {
				final int distance = MathUtil.distance(this.segments[l].x, this.segments[l].y, this.segments[l - 1].x, this.segments[l - 1].y);
				if (distance > this.speed + 1) {
					moved = 1;
					// Example: a segment 15 from its neighbour with speed 10 has excess 5 and
					// moves 5 toward that neighbour along the angle; the >> 10 removes the scale
					// of the trig values.
					final int excess = distance - this.speed;
					final int angle = MathUtil.angle(this.segments[l - 1].x - this.segments[l].x, -(this.segments[l - 1].y - this.segments[l].y));
					final int dx = excess * MathUtil.cos(MathUtil.normalize(angle)) >> 10;
					final int dy = -(excess * MathUtil.sin(MathUtil.normalize(angle))) >> 10;
					this.segments[l].x += dx;
					this.segments[l].y += dy;
				}
			}
			// While the end is higher than 5 below the target's base, it is thrown 10 to the right
			// and moved vertically by slack, which grows each frame.
			if (this.segments[last].y < ((Sprite) this.target).y + this.target.offsetY + 5) {
				this.segments[last].x += 10;
				this.segments[last].y += this.slack;
				++this.slack;
			}
			// The backward pass runs only before release, so the rope is held from both ends;
			// after release only the start drags it.
			if (!this.released) {
				// Same constraint walking back from the end of the rope
				for (int i = last - 1; i > 0; --i) {
					final int distance = MathUtil.distance(this.segments[i].x, this.segments[i].y, this.segments[i + 1].x, this.segments[i + 1].y);
					if (distance > this.speed + 1) {
						moved = 1;
						final int angle = MathUtil.angle(this.segments[i + 1].x - this.segments[i].x, -(this.segments[i + 1].y - this.segments[i].y));
						final int dx = (distance - this.speed) * MathUtil.cos(MathUtil.normalize(angle)) >> 10;
						final int dy = -((distance - this.speed) * MathUtil.sin(MathUtil.normalize(angle))) >> 10;
						this.segments[i].x += dx;
						this.segments[i].y += dy;
					}
				}
			}
			// A frame in which no segment was more than speed + 1 from its neighbour means the
			// rope has come to rest.
			if (moved == 0) {
				this.hooked = 1;
			}
		}
		Rope rope2 = this;
		if (this.throwTimer != -1) {
			rope2.throwTimer++;
			// Every fourth frame the pose flips between 2 and 13; the throw is released on a flip
			// to 13 once more than 16 frames have passed.
			if (Display.frameCount % 4 == 2) {
				if (rope2.target.pose == 2) {
					rope2.target.pose = 13;
					if (rope2.throwTimer > 16) {
						rope2.release();
						rope2.throwTimer = -1;
					}
				} else {
					rope2.target.pose = 2;
				}
			}
		}
		rope2 = this;
		if (this.pulling) {
			// Pulling lowers the spacing by one every sixth frame, down to 4.
			if (rope2.speed > 4 && Display.frameCount % 6 == 3) {
				rope2.speed--;
			}
			// Only non-player targets have their hands alternated here.
			if (!rope2.released && Display.frameCount % 6 == 3 && rope2.target != GameMidletNothing.player) {
				if (rope2.target.pose == 2) {
					rope2.selectAnchor(1);
				} else {
					rope2.selectAnchor(0);
				}
			}
			// After release with the spacing at 4 or less, counts the segments whose x differs
			// from the next by more than 1; when none do, the rope hangs straight and settles
			// once.
			if (rope2.released && rope2.speed <= 4) {
				rope2.speed = 2;
				int index = 0;
				if (!rope2.settled) {
					for (int i = 0; i < rope2.segmentCount - 1; ++i) {
						final Point point = rope2.segments[i];
						if ((MathUtil.abs(rope2.segments[i + 1].x - point.x) <= 1 ? 1 : 0) == 0) {
							++index;
						}
					}
				}
				if (index == 0 && !rope2.settled) {
					rope2.anchorPoint.z = -2;
					rope2.settled = true;
				}
			}
		}
		if (this.pendingReset) {
			final Rope rope3 = this;
			int ready;
			// The re-attach waits until the target is in one of the two throw poses.
			if (this.target.pose == 2 || this.target.pose == 13) {
				ready = 1;
			} else {
				ready = 0;
			}
			if (ready != 0) {
				rope3.attach(rope3.target);
				this.pendingReset = false;
			}
		}
		if (this.hooked != 0) {
			final Rope rope4 = this;
			for (int j = 0; j < 2; ++j) {
				// An ellipse restarts at the point before the rope end whenever its size wraps to
				// 0 or when it was never placed.
				if (rope4.dots[j].z == 0 || rope4.dots[j].x == -10) {
					rope4.dots[j].x = rope4.renderPoints[rope4.segmentCount - 2].x;
					rope4.dots[j].y = rope4.renderPoints[rope4.segmentCount - 2].y;
				}
				if (rope4.pulling) {
					rope4.dots[j].z += 2;
				} else {
					rope4.dots[j].z++;
				}
				// Pulling makes the ellipses grow twice as fast and lets them reach cycleLength +
				// 10 instead of cycleLength.
				if (rope4.dots[j].z > rope4.cycleLength + (rope4.pulling ? 10 : 0)) {
					rope4.dots[j].z = 0;
				}
			}
		}
		if (!this.released) {
			Rope rope5 = this;
			if (this.hooked == 1) {
				// On the first hooked frame the wander centre, aim and cursor all start at the
				// rope end, and a pauseTimer of -1 lets the end move at once.
				if (rope5.anchorPoint.z == -1) {
					final Point anchorPoint = rope5.anchorPoint;
					final Point aimPoint = rope5.aimPoint;
					final Point cursor = rope5.cursor;
					final int tipX = rope5.segments[rope5.segmentCount - 1].x;
					cursor.x = tipX;
					aimPoint.x = tipX;
					anchorPoint.x = tipX;
					final Point anchorPoint2 = rope5.anchorPoint;
					final Point aimPoint2 = rope5.aimPoint;
					final Point cursor2 = rope5.cursor;
					final int tipY = rope5.segments[rope5.segmentCount - 1].y;
					cursor2.y = tipY;
					aimPoint2.y = tipY;
					anchorPoint2.y = tipY;
					rope5.anchorPoint.z = 0;
					rope5.pauseTimer = -1;
				}
				final int dx = rope5.cursor.x - rope5.aimPoint.x;
				final int dy = rope5.cursor.y - rope5.aimPoint.y;
				if (rope5.pauseTimer > 0) {
					--rope5.pauseTimer;
				}
				// Step the rope end toward the aim point; pick a new aim point once reached
				if ((rope5.pauseTimer <= 0 || rope5.pulling) && Display.frameCount % 2 == 1) {
					// The cursor moves one unit per axis on every other frame, and each axis that
					// moves is written to the rope end.
					if (MathUtil.abs(dx) > 0) {
						if (dx > 0) {
							rope5.cursor.x--;
						} else {
							rope5.cursor.x++;
						}
						rope5.segments[rope5.segmentCount - 1].x = rope5.cursor.x;
					}
					if (MathUtil.abs(dy) > 0) {
						if (dy > 0) {
							rope5.cursor.y--;
						} else {
							rope5.cursor.y++;
						}
						rope5.segments[rope5.segmentCount - 1].y = rope5.cursor.y;
					}
				}
				// Once the cursor sits on the aim point, the end pauses for 50 + random(100)
				// frames and aims at a new point within 10 units left or right of the centre and
				// up to random(6) below it; pulling ignores the pause.
				if (MathUtil.abs(dx) <= 0 && MathUtil.abs(dy) <= 0) {
					rope5.pauseTimer = 50 + MathUtil.random(100);
					rope5.aimPoint.x = rope5.anchorPoint.x + 10 - MathUtil.random(20);
					rope5.aimPoint.y = rope5.anchorPoint.y + MathUtil.random(6);
				}
			}
		}
		if (this.target.facing == 0) {
			this.facing = 1;
		} else {
			this.facing = -1;
		}
		// Mirror the segments around the target according to its facing
		for (int i = 0; i < this.segmentCount; ++i) {
			final int offset = this.segments[i].x - ((Sprite) this.target).x;
			// Example: a target at x 100 with a segment at 108, facing -1 and scale 1, gives 92.
			// The point before the end ignores changes of 1 or less, so it does not shift by
			// single units.
			if (i != this.segmentCount - 2 || MathUtil.abs(this.renderPoints[i].x - (((Sprite) this.target).x * View.scale + this.facing * offset)) > 1) {
				this.renderPoints[i].x = ((Sprite) this.target).x * View.scale + this.facing * offset;
			}
			this.renderPoints[i].y = this.segments[i].y;
		}
	}

	public final void render(final Graphics graphics) {
		// Nothing is drawn while a re-attach is pending or a throw is running.
		if (this.pendingReset) {
			return;
		}
		if (this.throwTimer != -1) {
			return;
		}
		// At scales above 1 the drawing is shifted down by the target's y, and each return path
		// below undoes that shift.
		if (View.scale > 1) {
			graphics.translate(0, ((Sprite) this.target).y);
		}
		// The ellipses are drawn only while hooked and not released, and only when the first one's
		// x lies inside the camera's width.
		if (this.hooked != 0 && !this.released && this.dots[0].x > 0 && this.dots[0].x > Camera.getInstance().x && this.dots[0].x < Camera.getInstance().x + Display.width) {
			graphics.setColor(Rope.colors[ObjectLists.timeOfDay]);
			for (int i = 0; i < 2; ++i) {
				graphics.drawRoundRect(this.dots[i].x - this.dots[i].z / 2, this.dots[i].y - this.dots[i].z / 4, this.dots[i].z, this.dots[i].z / 2, this.dots[i].z, this.dots[i].z);
			}
		}
		graphics.setColor(8685448);
		// Skips the rope when both of its ends are outside the camera's horizontal range.
		if ((this.renderPoints[0].x <= Camera.getInstance().x || this.renderPoints[0].x >= Camera.getInstance().x + Display.width) && (this.renderPoints[this.segmentCount - 1].x <= Camera.getInstance().x || this.renderPoints[this.segmentCount - 1].x >= Camera.getInstance().x + Display.width)) {
			if (View.scale > 1) {
				graphics.translate(0, -((Sprite) this.target).y);
			}
			return;
		}
		// A hooked rope leaves out its last segment, and a segment whose far end lies 20 or more
		// below the target's base is not drawn.
		for (int j = 0; j < this.segmentCount - 1 - this.hooked; ++j) {
			if (this.renderPoints[j + 1].y < ((Sprite) this.target).y + this.target.offsetY + 20) {
				graphics.drawLine(this.renderPoints[j].x, this.renderPoints[j].y, this.renderPoints[j + 1].x, this.renderPoints[j + 1].y);
			}
		}
		// The end of an unhooked rope is marked with a 2 by 2 square while it is higher than 10
		// below the target's base.
		if (this.hooked == 0 && this.renderPoints[this.segmentCount - 1].y < ((Sprite) this.target).y + this.target.offsetY + 10) {
			DrawUtil.fillRect(this.renderPoints[this.segmentCount - 1].x, this.renderPoints[this.segmentCount - 1].y, 2, 2, 0, graphics);
		}
		graphics.drawImage(CodeEntryScreen.getInstance().background, this.renderPoints[this.segmentCount - 2].x, this.renderPoints[this.segmentCount - 2].y, 3);
		if (this.released && this.targetId > 0) {
			// The frame alternates between 0 and 1 through animFrame / 3; the caught item blinks,
			// drawn when frameCount % 10 is 6 to 9, 55 scaled units above the target.
			CodeEntryScreen.getInstance().codeSprite.drawFrame(0 + this.animFrame / 3, this.renderPoints[this.segmentCount - 2].x + 2, this.renderPoints[this.segmentCount - 2].y + 4, 0, 24, graphics);
			if (Display.frameCount % 10 > 5) {
				final CaughtItem caughtItem = (CaughtItem) ObjectTable.get((short) this.targetId);
				if (caughtItem != null) {
					caughtItem.draw(graphics, ((Sprite) this.target).x * View.scale, ((Sprite) this.target).y - 55 * View.scale, 3);
				}
			}
		}
		if (View.scale > 1) {
			graphics.translate(0, -((Sprite) this.target).y);
		}
	}
}

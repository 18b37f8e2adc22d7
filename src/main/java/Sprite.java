/*
 * Keeps a fixed pool of 66 sprites, six actor slots followed by 60 slots for level objects, linked
 * by slot index into a doubly linked list that sortForward keeps ordered by x. It streams level
 * objects into the pool from segment records as older ones scroll out of view. Loading is split
 * into numbered phases: init 0 to 3, loadPlacementMaps, loadSegments (whose phase 9 resets segment
 * traversal), then setup 0 to 7, which builds the actors, links the list and populates it. Each
 * frame, updateAll or scrollIntro moves the actors and ticks, expires and recycles sprites;
 * sortVisible then orders visible sprites by depth and projects them, and drawAll paints them.
 * Positions and sizes are fixed point with 8 fractional bits, a cell is 24 pixels, and toScreenX
 * and toScreenY give an isometric view.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {
	/**
	 * Slots 0 to 5 of sprites hold actors; level objects start at this index.
	 */
	public static final int ACTOR_COUNT = 6;
	private static final int SPRITE_BASE = 60;
	/**
	 * 66 slots; populate fills only the 60 from ACTOR_COUNT up.
	 */
	private static int spriteCount = SPRITE_BASE + ACTOR_COUNT;
	/**
	 * Equal to the sprite count, so drawOrder can hold every sprite; when it is full there is no
	 * terminator and sortVisible and drawAll stop at the array end.
	 */
	private static final int SORT_CAPACITY = ACTOR_COUNT + SPRITE_BASE;
	private static int[] segmentWidths;
	/**
	 * Actor slot that reads keys in updateAll; -1 means none, as in tutorial mode 1.
	 */
	public static int controlledActor;
	/**
	 * Fixed-point x scroll used by the intro; scrollIntro shrinks it to zero.
	 */
	public static int scrollOffset;
	/**
	 * Pixel x where the revealed segments end: (columnOffset + width of the current segment) * 24.
	 */
	public static int levelEnd;
	/**
	 * First type 25 object placed since the last populate; updateAll stops player input once actor
	 * 0 is past it.
	 */
	public static Sprite finishLine;
	/**
	 * Last type 23 object placed, always on row 5.
	 */
	public static Sprite farBorder;
	/**
	 * Last type 24 object placed, always on row 0.
	 */
	public static Sprite nearBorder;
	/**
	 * Look-ahead in fixed point, a whole number of 24-pixel columns, set in setup phase 0.
	 */
	public static int viewRange;
	public static int doubleViewRange;
	protected static GameCore game;
	protected static Sprite[] sprites;
	protected static Actor[] actors;
	/**
	 * Filled by findCollisions with slot indices, ended by -1 when fewer than ten are found.
	 */
	protected static int[] collisions = {-1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1};
	/**
	 * Slot of the first linked sprite, or -1 when the list is empty, as with tail.
	 */
	private static int head;
	private static int tail;
	/**
	 * Index of the segment placeNext reads from.
	 */
	private static int segment;
	/**
	 * Slot indices in back-to-front order from sortVisible, ended by -1 unless full.
	 */
	private static int[] drawOrder;
	private static int segmentCount;
	/**
	 * Segment to switch to when the current one runs out; -1 means no further switch.
	 */
	private static int nextSegment;
	/**
	 * World column where the current segment starts; it grows by a segment's width each time one
	 * is passed.
	 */
	private static int columnOffset;
	/**
	 * Counts waits on a gated tutorial segment; at most one wait is granted before the reveal
	 * depends on the tutorial step.
	 */
	private static int waitCount;
	private static byte[][] placementMaps;
	private static byte[][] segmentData;
	/**
	 * Per segment, the byte offset of each object record in segmentData.
	 */
	private static short[][] objectOffsets;
	private static int[] objectCounts;
	private static Animation[] animations;
	/**
	 * Three rows of five animations for types 8, 9 and 21, handed out round robin so that up to
	 * five objects of a type keep separate frame state; other types share one animation from
	 * animations.
	 */
	private static Animation[][] pooledAnimations = new Animation[3][5];
	protected static Animation[] actorAnimations = new Animation[2];
	private static short pickupIndex;
	private static short bonusIndex;
	private static short hazardIndex;
	/**
	 * Objects of the current segment placed so far; reaching objectCounts triggers a segment
	 * switch, and a negative value makes placeNext refuse.
	 */
	private static int placedInSegment;
	/**
	 * 1 places records first to last and appends at the tail; -1 places them last to first and
	 * inserts at the head.
	 */
	public static int direction;
	private static int segmentCountdown;
	protected static int pooledOffset;
	protected static int auxValue;
	/**
	 * In tutorial mode, segments flagged true repeat until GameCore.tutorialDone marks them.
	 */
	private static final boolean[] gatedSegments = {false, true, false, false, true, false, true, false};
	public int value;
	/**
	 * Level objects use 8 plus their record byte, 8 to 28; actors use 0 to 4.
	 */
	protected int type;
	/**
	 * Level slots are built with -1, and updateSprites expires only group -1 sprites.
	 */
	protected int group;
	/**
	 * Slot in sprites, also the value stored in other sprites' prev and next links.
	 */
	protected int index;
	private int prev;
	protected int next;
	protected int state;
	protected int screenX;
	protected int screenWidth;
	protected int screenY;
	/**
	 * posX, posY and posZ are fixed point with 8 fractional bits; y is depth across the six rows
	 * and z is height above the ground.
	 */
	protected int posX;
	/**
	 * Added only in project, so it shifts the drawn x without moving the collision box.
	 */
	protected int offsetX;
	protected int posY;
	protected int posZ;
	protected int sizeX;
	protected int sizeY;
	protected int sizeZ;
	protected boolean visible;
	protected boolean collidable;
	/**
	 * Piece count for types 16 to 18, read from the record's fourth byte; 1 otherwise.
	 */
	private int repeat;
	protected Actor owner;
	/**
	 * Time spent in flight in states 5 and 6; duration is the total, and startX and startY hold
	 * the launch point.
	 */
	private int elapsed;
	private int duration;
	private int startX;
	private int startY;
	/**
	 * Height the arc in tick starts from: 0 for a throw, the current height for a bounce.
	 */
	protected int baseZ;
	public Animation animation;
	/**
	 * Per type, the x and y offsets that centre an object in its cell; -1 until placeNext first
	 * sees the type. releaseAll leaves this array in place, so each offset is computed once per
	 * run.
	 */
	private static int[][] typeOffsets;
	/**
	 * Indexed by type - 8, covering types 8 to 28.
	 */
	private static boolean[] hasShadow = {true, true, true, true, false, false, true, false, false, false, false, true, false, false, false, false, false, false, false, false, false};

	/**
	 * Phases run once each, in order 0 to 3: phase 0 resets the list and allocates arrays, phase 1
	 * fills the pools, and phases 2 and 3 load the shared animations.
	 */
	public static void init(GameCore engine, int phase) {

		if (phase == 0) {
			game = engine;
			head = -1;
			tail = -1;
			sprites = new Sprite[spriteCount];
			actors = new Actor[ACTOR_COUNT];
			drawOrder = new int[SORT_CAPACITY];
			for (int i = 0; i < SORT_CAPACITY; i++) {
				drawOrder[i] = -1;
			}
			controlledActor = -1;
			animations = new Animation[14];
		} else if (phase == 1) {
			for (int i = 0; i < 5; i++) {
				pooledAnimations[0][i] = new Animation(ResourceLoader.loadFrames(new int[]{131232}, true), true);
				// Overwritten on each pass, so it ends holding the last pickup animation's height,
				// negated and in fixed point.
				pooledOffset = -(pooledAnimations[0][i].getHeight() << 8);
				pooledAnimations[1][i] = new Animation(ResourceLoader.loadFrames(new int[]{131231}, true), true);
				pooledAnimations[2][i] = new Animation(ResourceLoader.load(131131, true), false);
			}
		} else if (phase == 2) {

			animations[0] = new Animation(ResourceLoader.load(131239,
					true), true);
			animations[1] = new Animation(ResourceLoader.load(131133,
					true), true);
			animations[2] = new Animation(ResourceLoader.load(131124,
					true), true);
			animations[3] = new Animation(ResourceLoader.load(131245,
					true), true);
			animations[4] = new Animation(ResourceLoader.load(131132,
					true), true);
			animations[5] = new Animation(ResourceLoader.load(131126,
					true), true);
			animations[6] = new Animation(ResourceLoader.load(131127,
					true), true);
			animations[7] = new Animation(ResourceLoader.load(131121,
					true), true);
		} else if (phase == 3) {

			animations[8] = new Animation(ResourceLoader.loadFrames(
					new int[]{131130, 131129, 131134},
					true), true);
			animations[9] = new Animation(ResourceLoader.loadFrames(
					new int[]{131122, 131120, 131123},
					true), true);
			animations[10] = new Animation(ResourceLoader.load(131125,
					true), true);
			animations[11] = new Animation(ResourceLoader.load(131227,
					true), true);
			animations[12] = new Animation(ResourceLoader.load(131226,
					true), true);
			animations[13] = new Animation(ResourceLoader.load(131243,
					true), true);
			// Restart the round-robin cursors into pooledAnimations.
			pickupIndex = 0;
			bonusIndex = 0;
			hazardIndex = 0;
			// Allocated only the first time; its entries keep their values for later levels.
			if (typeOffsets == null) {
				typeOffsets = new int[29][2];
				for (int i = 0; i < 29; i++) {
					typeOffsets[i][0] = -1;
					typeOffsets[i][1] = -1;
				}
			}
		}
	}

	/**
	 * One resource per phase: phase 0 sizes the array and phases 1 to 8 load map phase - 1, so at
	 * most eight maps are loaded; other phases do nothing.
	 */
	public static void loadPlacementMaps(int[] resourceIDs,
			int phase) {
		if (phase == 0) {
			placementMaps = new byte[resourceIDs.length][];
		} else if (phase >= 1 && phase < 9
				&& (phase - 1) < resourceIDs.length) {
			placementMaps[phase - 1] =
					Assets.loadBytes(resourceIDs[phase - 1]);
		}
	}

	/**
	 * Phase 0 sizes the arrays, phases 1 to 8 each load and index one segment, and phase 9 resets
	 * traversal to segment 0. A segment holds its width in columns at byte 1 and its object count
	 * at byte 2, then records from byte 3: a type byte and a two-byte cell, plus a repeat byte for
	 * types 16 to 18.
	 */
	public static void loadSegments(int[] resourceIDs, int phase) {
		if (phase == 0) {
			segmentData = new byte[(segmentCount = resourceIDs.length)][];
			objectOffsets = new short[segmentCount][];
			objectCounts = new int[segmentCount];
			segmentWidths = new int[segmentCount];
		} else if (phase >= 1 && phase < 9) {
			if (phase - 1 < segmentCount) {
				segmentData[phase - 1] =
						Assets.loadBytes(resourceIDs[phase - 1]);
				segmentWidths[phase - 1] = segmentData[phase - 1][1] & 0xFF;
				objectCounts[phase - 1] = segmentData[phase - 1][2] & 0xFF;
				objectOffsets[phase - 1] = new short[objectCounts[phase - 1]];
				int len = segmentData[phase - 1].length;
				int off = 3;
				int index = 0;
				// records of types 16..18 carry an extra repeat byte
				while (off < len) {
					// Records differ in length, so their starts are indexed here once and
					// placeNext can jump straight to record n.
					objectOffsets[phase - 1][index] = (short) off;
					int type = (8 + segmentData[phase - 1][off]) & 0xFF;
					if (type >= 16 && type <= 18) {
						off += 4;
					} else {
						off += 3;
					}
					index++;
				}
			}
		} else if (phase == 9) {
			columnOffset = 0;
			segment = 0;
			nextSegment = -1;
			waitCount = 0;
			// Mode 2 chains segments randomly starting from 1, mode 1 steps through them in order,
			// and other modes keep nextSegment at -1 and stay on segment 0.
			if (GameCore.gameMode == 2) {
				nextSegment = segment + 1;
				segmentCountdown = 1;
			} else if (GameCore.gameMode == 1) {
				nextSegment = 1;
			}
			levelEnd = segmentWidths[segment] * 24;
			scrollOffset = 0;
		}
	}

	/**
	 * When dir is -1, slots are filled in reverse because records are then read last to first, so
	 * slot order still matches record order.
	 */
	private static void populate(int dir) {
		finishLine = null;
		Actor.focused = null;
		// Reset so placeNext starts at the current segment's first record, or its last when
		// placing backward.
		placedInSegment = 0;
		direction = dir;
		for (int i = 0; i < SPRITE_BASE; i++) {
			placeNext(sprites[ACTOR_COUNT + (dir == 1 ? i : SPRITE_BASE - i - 1)]);
		}
	}

	// Fills the given sprite slot with the next object of the current level segment.
	private static boolean placeNext(Sprite sprite) {
		// Returns false without touching the sprite when nothing can be placed; recycle then
		// leaves the slot unlinked.
		if (placedInSegment < 0) {
			return false;
		}
		// The current segment is used up and another may follow.
		if (nextSegment != -1 && placedInSegment == objectCounts[segment]) {
			// Mode 1 advances columnOffset and segment further down instead, because a gated
			// segment may have to repeat.
			if (GameCore.gameMode != 1) {
				columnOffset += segmentWidths[segment];
				segment = nextSegment;
			}
			boolean reveal = true;
			// The segment after the one just entered lies 1 + GameCore.random(segmentCount - 2)
			// further on, wrapped by the modulo.
			if (GameCore.gameMode == 2) {
				nextSegment = nextSegment + 1
						+ GameCore.random(segmentCount - 2);
				nextSegment %= segmentCount;
				segmentCountdown--;
				if (segmentCountdown == 0) {
					segmentCountdown = 1;
				}
			} else if (GameCore.gameMode == 1) {
				// An ungated segment counts as cleared. A gated segment that is not yet cleared is
				// laid again once while the tutorial step is below its target. After that it is
				// laid again only while the current step belongs to this segment; otherwise reveal
				// is false and placement pauses.
				boolean cleared = true;
				if (gatedSegments[segment]) {
					cleared = GameCore.tutorialDone[segment];
					if (!cleared) {
						if (GameCore.tutorialStep < GameCore.segmentSteps[segment]
								&& waitCount < 1) {
							waitCount++;
						} else {
							reveal = GameCore.tutorialStep != -1
									&& segment == GameCore.stepSegments[GameCore.tutorialStep];
						}
					}
				}
				// A repeated segment is laid after itself, so the column offset still moves on.
				if (reveal) {
					columnOffset += segmentWidths[segment];
				}
				if (cleared) {
					// Entering a gated segment makes it its own next segment so that it can
					// repeat; past the last segment, nextSegment becomes -1 and no further switch
					// happens.
					if (segment < segmentCount - 1) {
						segment++;
						if (gatedSegments[segment]) {
							nextSegment = segment;
							waitCount = 0;
						} else {
							nextSegment = segment + 1;
						}
					} else {
						nextSegment = -1;
					}
				}
			}
			// Without a reveal, placedInSegment stays at the count, so every later call comes back
			// here until the tutorial state changes.
			if (reveal) {
				levelEnd = (columnOffset + segmentWidths[segment]) * 24;
				placedInSegment = 0;
			}
		}
		if (placedInSegment < objectCounts[segment]) {
			placedInSegment++;
			// Example: with 10 records and placedInSegment now 1, forward reads record 0 and
			// backward reads record 9.
			int slot = direction == 1 ? placedInSegment - 1
					: objectCounts[segment] - placedInSegment;
			short offset = objectOffsets[segment][slot];
			byte[] src = segmentData[segment];
			sprite.type = 8 + (src[offset] & 0xFF);
			if (sprite.type == 8) {
				// Round robin over five pooled animations, so a sixth pickup reuses the first
				// one's animation.
				sprite.animation =
						pooledAnimations[0][pickupIndex++];
				pickupIndex %= 5;
			} else if (sprite.type == 9) {
				sprite.animation =
						pooledAnimations[1][bonusIndex++];
				bonusIndex %= 5;
			} else if (sprite.type == 21) {
				sprite.animation =
						pooledAnimations[2][hazardIndex++];
				hazardIndex %= 5;
				sprite.animation.setFrame(0, 1, true);
			} else if (sprite.type == 22) {
				sprite.animation = animations[10];
			} else if (sprite.type == 10) {
				sprite.animation = animations[0];
			} else if (sprite.type == 11) {
				sprite.animation = animations[13];
			} else if (sprite.type == 19) {
				sprite.animation = animations[1];
			} else if (sprite.type == 14) {
				sprite.animation = animations[2];
			} else if (sprite.type == 13) {
				sprite.animation = animations[3];
			} else if (sprite.type == 15) {
				sprite.animation = animations[4];
			} else if (sprite.type == 12) {
				sprite.animation = animations[5];
			} else if (sprite.type == 20) {
				sprite.animation = animations[6];
			} else if (sprite.type == 16) {
				sprite.animation = animations[7];
			} else if (sprite.type == 18) {
				sprite.animation = animations[8];
			} else if (sprite.type == 17) {
				sprite.animation = animations[9];
			} else if (sprite.type == 24) {
				sprite.animation = animations[11];
			} else if (sprite.type == 23) {
				sprite.animation = animations[12];
			}
			// Types 25 to 28 have no image. The others restart at sequence 0, which for a shared
			// animation affects every sprite of that type.
			if (sprite.type < 25 || sprite.type > 28) {
				sprite.animation.setSequence(0);
			} else {
				sprite.animation = null;
			}
			sprite.state = 0;
			sprite.collidable = true;
			// In mode 4, pickups are placed but cannot be hit, and without an animation drawAll
			// skips them.
			if (GameCore.gameMode == 4) {
				if (sprite.type == 8 || sprite.type == 9) {
					sprite.collidable = false;
					sprite.animation = null;
				}
			}
			// Sizes are width in x, depth in y and height in z, in pixels; setSize multiplies them
			// by 256.
			if (sprite.type == 19) {
				sprite.setSize(12, 10, 5);
			} else if (sprite.type == 21) {
				sprite.setSize(10, 24, 66);
			} else if (sprite.type == 10) {
				sprite.setSize(25, 10, 15);
			} else if (sprite.type == 11) {
				sprite.setSize(25, 10, 15);
			} else if (sprite.type == 14) {
				sprite.setSize(10, 10, 15);
			} else if (sprite.type == 13) {
				sprite.setSize(24, 24, 8);
			} else if (sprite.type == 12) {
				sprite.setSize(24, 10, 5);
			} else if (sprite.type == 8 || sprite.type == 9) {
				sprite.setSize(15, 10, 21);
			} else if (sprite.type == 22) {
				sprite.setSize(15, 15, 36);
			} else if (sprite.type == 20) {
				sprite.setSize(12, 12, 2);
			} else if (sprite.type == 15) {
				sprite.setSize(24, 24, 18);
			} else if (sprite.type == 16) {
				sprite.setSize(22, 15, 1000);
			} else if (sprite.type == 17 || sprite.type == 18) {
				sprite.setSize(22, 24, 1000);
			} else if (sprite.type == 23
					|| sprite.type == 24) {
				sprite.setSize(1000, 24, 1000);
			}
			sprite.repeat = 1;
			// centre each object type in its 24x24 cell, computed once per type
			if (typeOffsets[sprite.type][0] == -1
					&& sprite.type != 26
					&& sprite.type != 25) {
				// 6144 is 24 pixels in fixed point. Example: a pickup 15 pixels wide gives (6144 -
				// 3840) >> 1 = 1152, or 4.5 pixels on each side. The offsets use the single-piece
				// width, because repeat is applied below.
				if (6144 > sprite.sizeX) {
					typeOffsets[sprite.type][0] = (6144 - sprite.sizeX) >> 1;
				} else {
					typeOffsets[sprite.type][0] = 0;
				}
				if (6144 > sprite.sizeY) {
					typeOffsets[sprite.type][1] = (6144 - sprite.sizeY) >> 1;
				} else {
					typeOffsets[sprite.type][1] = 0;
				}
			}
			// The box of a multi-piece object spans all its pieces along x.
			if (sprite.type >= 16
					&& sprite.type <= 18) {
				sprite.repeat = src[offset + 3] & 0xFF;
				sprite.sizeX *= sprite.repeat;
			} else if (sprite.type == 26) {
				// 9 * 4096 is 144 pixels of depth, all six rows; 250 * 1024 is 1000 pixels of
				// height.
				sprite.sizeY = 9 * 4096;
				sprite.sizeZ = 250 * 1024;
			} else if (sprite.type == 25) {
				// Only the first type 25 after populate becomes finishLine and gets 96 pixels of
				// depth and 1000 of height.
				if (finishLine == null) {
					finishLine = sprite;
					sprite.sizeY = 6 * 4096;
					sprite.sizeZ = 250 * 1024;
				}
			}
			// The cell packs column and row: the column is cell / 6 and the row is 5 - cell % 6.
			// Example: cell 14 gives column columnOffset + 2 and row 3.
			short cell = GameCore.readShort(src[offset + 1],
					src[offset + 2]);
			int cx = columnOffset + cell / 6;
			int cy;
			// These types ignore the cell row and sit on a fixed row.
			if (sprite.type == 26) {
				cy = 0;
			} else if (sprite.type == 25) {
				cy = 1;
			} else if (sprite.type == 24) {
				cy = 0;
				nearBorder = sprite;
			} else if (sprite.type == 23) {
				cy = 5;
				farBorder = sprite;
			} else {
				cy = 5 - cell % 6;
			}
			// Cell corner in pixels, moved by the type's centring offset; objects start on the
			// ground.
			sprite.setPosition(cx * 24,
					cy * 24);
			sprite.posX += typeOffsets[sprite.type][0];
			sprite.posY += typeOffsets[sprite.type][1];
			sprite.posZ = 0;
			// Horizontal screen span that project uses for visibility: image width per piece times
			// the piece count, or the box width for type 11 and for imageless objects.
			if (sprite.animation != null
					&& sprite.type != 11) {
				sprite.screenWidth = sprite.repeat
						* sprite.animation.getWidth();
			} else {
				sprite.screenWidth = sprite.sizeX >> 8;
			}
			return true;
		}
		return false;
	}

	/**
	 * Phases run in order: 0 sets the view range, 1 to 6 create and link slots, and 7 populates
	 * the level and sets the start scroll. Phases 1 to 5 create one slot each, and phase 6 creates
	 * slot 5 and every object slot.
	 */
	public static void setup(int phase) {
		if (phase == 0) {
			int half = game.viewSize >> 1;
			// A whole number of columns, at least one, times 24 pixels and shifted into fixed
			// point; len below is the same column count.
			viewRange = ((GameCore.sqrt(half * 5 * half) >> 8)
					/ 40 + 1) * 24 << 8;
			doubleViewRange = viewRange << 1;
		} else if (phase >= 1 && phase < 7) {
			int half = game.viewSize >> 1;
			int len = (GameCore.sqrt(half * 5 * half) >> 8)
					/ 40 + 1;
			for (int sidx = phase - 1, end =
					(phase == 6 ? sprites.length
							: phase);
					sidx < end; sidx++) {
				if (sidx < ACTOR_COUNT) {
					int type = 0;
					int side = 1;
					int xpos = 24;
					int ypos = 24;
					boolean hue = false;
					boolean atk = false;
					// Slot 0 is the player, len columns behind the origin on row 2 in mode 1 and
					// row 3 otherwise, with its image chosen by side.
					if (sidx == 0) {
						type = 0;
						side = game.playerSide;
						xpos = 24 * -len;
						ypos = 24
								* (GameCore.gameMode == 1 ? 2
										: 3);
						int res = 131240;
						if (side != 0) {
							res = 131241;
						}
						actorAnimations[0] =
								new Animation(
										ResourceLoader.load(res, true), true);
					} else if (sidx == 1) {
						// Slot 1 starts 2400 columns behind the origin.
						type = 1;
						xpos = 24 * -2400;
					} else if (sidx == 2) {
						// Slot 2 starts len columns behind on row 1, on side 0.
						type = 3;
						atk = true;
						side = 0;
						xpos = 24 * -len;
						ypos = 24;
						actorAnimations[1] =
								new Animation(
										ResourceLoader.load(131240, true), true);
					} else if (sidx == 3) {
						// Slot 3 starts five columns further back than slot 2, on row 2.
						type = 4;
						hue = true;
						side = 2;
						xpos = 24 * -(len + 5);
						ypos = 24 * 2;
					} else if (sidx >= 4 && sidx <= 5) {
						// Slots 4 and 5 take the side opposite the player and start 2 * len and 3
						// * len columns ahead, on rows 0 and 5, before placeActor picks their
						// cell.
						type = 4;
						atk = true;
						side = (game.playerSide + 1) % 2;
						xpos = (sidx == 4 ? len
										<< 1 : len * 3)
								* 24;
						ypos = (sidx == 4 ? 0 : 5)
								* 24;
					}
					actors[sidx] =
							new Actor(type, side,
									sidx, hue, atk);
					sprites[sidx] = actors[sidx];
					sprites[sidx].setPosition(xpos, ypos);
					// placeActor reads posX, so it must follow setPosition.
					if (sidx >= 4 && sidx <= 5) {
						placeActor(actors[sidx]);
					}
					// Actor boxes are 20 by 20 pixels, 21 high for type 1 and 52 for the rest.
					sprites[sidx].setSize(20, 20,
							type == 1
							? 21
							: 52);
				} else {
					sprites[sidx] = new Sprite(0, -1, sidx);
					sprites[sidx].setSize(24, 24, 20);
				}
				// Appends the slot at the tail, so after phase 6 the list runs in slot order.
				if (head == -1) {
					head = sidx;
				} else {
					sprites[tail].next = sidx;
				}
				sprites[sidx].prev = tail;
				sprites[sidx].next = -1;
				tail = sidx;
			}
		} else if (phase == 7) {
			// Modes 1 and 2 start at the level start with no intro. Other modes place the level
			// backward and start scrolled to the level end, which scrollIntro then runs down to
			// zero.
			if (GameCore.gameMode == 1
					|| GameCore.gameMode == 2) {
				populate(1);
				scrollOffset = 0;
				updateAll(0);
			} else {
				populate(-1);
				game.resultState = 0;
				scrollOffset =
						(levelEnd - game.viewWidth) << 8;
				scrollIntro(0, false);
			}
		}
	}

	/**
	 * Does nothing unless sprites exists. Releases the animations, disposes actors and sprites,
	 * and drops the level arrays; typeOffsets and the pool arrays themselves stay allocated.
	 */
	public static void releaseAll() {
		if (sprites != null) {
			for (int i = animations.length - 1; i > -1;
					i--) {
				if (animations[i] != null) {
					animations[i].release();
				}
			}
			animations = null;
			for (int i = pooledAnimations.length - 1; i > -1;
					i--) {
				for (int j = pooledAnimations[i].length - 1;
						j > -1; j--) {
					pooledAnimations[i][j].release();
				}
			}
			for (int i = actorAnimations.length - 1; i > -1;
					i--) {
				actorAnimations[i].release();
			}
			for (int i = actors.length - 1; i > -1;
					i--) {
				if (actors[i] != null) {
					actors[i].dispose();
				}
			}
			for (int i = sprites.length - 1; i > -1;
					i--) {
				if (sprites[i] != null) {
					sprites[i].dispose();
				}
			}
			sprites = null;
			actors = null;
			drawOrder = null;
			segmentData = null;
			objectOffsets = null;
			objectCounts = null;
			segmentWidths = null;
			placementMaps = null;
		}
	}

	/**
	 * Always starts the player; with all set, it also shows and starts slots 2, 4 and 5, skipping
	 * slot 3. Mode 2 then hides and deactivates slot 2, and mode 1 leaves no actor under key
	 * control.
	 */
	public static void startActors(boolean all) {
		actors[0].setState(1);
		if (all) {
			for (int i = 2; i < ACTOR_COUNT; i++) {
				if (actors[i] == null
						|| actors[i].index == 3) {
					continue;
				}
				actors[i].visible = true;
				actors[i].setState(1);
			}
		}
		if (GameCore.gameMode == 2) {
			actors[2].visible = false;
			actors[2].active = false;
		}
		controlledActor = GameCore.gameMode == 1 ? -1 : 0;
	}

	/**
	 * Moves each actor's screen x far past the left edge until project sets it again.
	 */
	public static void hideActors() {
		if (actors == null) {
			return;
		}
		for (int i = 0; i < ACTOR_COUNT; i++) {
			if (actors[i] != null) {
				actors[i].screenX = -10000;
			}
		}
	}

	/**
	 * Puts the actor on a random row of its own column, or of a random column once columnOffset is
	 * past 0, then steps to the first cell whose placement-map type is not 16 to 18. Without
	 * placement maps, only the row changes.
	 */
	public static void placeActor(Actor actor) {
		actor.posY = GameCore.random(9 * 4096);
		if (placementMaps != null) {
			int cx = actor.posX / 24 >> 8;
			if (columnOffset > 0) {
				cx = GameCore.random(segmentWidths[segment]);
			}
			if (cx < segmentWidths[segment]) {
				// The -1 is undone by the pre-increment in the loop. Example: column 3 and row 2
				// give cell 20, and the first cell tested is 21, which maps back to row 5 - 21 % 6
				// = 2.
				int cell = cx * 6 + 5 - (actor.posY / 24 >> 8) - 1;
				int type;
				// skip cells occupied by types 16..18
				do {
					cell++;
					// Each step moves one row toward row 0, then into the next column; map bytes
					// are read signed here.
					type = placementMaps[segment][cell] + 8;
				} while (type >= 16 && type <= 18);
				actor.setPosition((columnOffset + cell / 6) * 24,
						(5 - cell % 6) * 24);
			}
		}
	}

	/**
	 * Each call with delta > 0 moves scrollOffset a 32nd of the way to zero, but at least 6 pixels
	 * once that step is 5 pixels or less. Example: 64000 drops by 2000. At zero, or on restart,
	 * the chain is rebuilt in index order with everything hidden, and the level is populated
	 * forward.
	 */
	public static boolean scrollIntro(int delta, boolean restart) {
		if (scrollOffset > 0) {
			int step = scrollOffset >> 5;
			if (delta > 0) {
				// 5 * 256 is 5 pixels in fixed point.
				if (step <= 5 * 256) {
					scrollOffset -= 6 * 256;
				} else {
					scrollOffset -= step;
				}
			}
		}
		// restart forces the rebuild below, and an overshoot past zero is clamped.
		if (restart || scrollOffset < 0) {
			scrollOffset = 0;
		}
		boolean restarted = false;
		// Relinking in slot order and repopulating forward replaces the backward placement made
		// for the intro.
		if (scrollOffset <= 0) {
			restarted = true;
			head = -1;
			tail = -1;
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					sprites[i].visible = false;
					if (head == -1) {
						head = i;
					} else {
						sprites[tail].next = i;
					}
					sprites[i].prev = tail;
					sprites[i].next = -1;
					tail = i;
				}
			}
			populate(1);
			// Camera x that puts the origin on GameCore.baseRow at screen x viewSize.
			game.scrollX =
					toScreenX(0, GameCore.baseRow)
					- game.viewSize;
		}
		// During the intro, only slots 4 and 5 act.
		for (int i = 4; i <= 5; i++) {
			if (actors[i] != null) {
				actors[i].act(delta, 0);
			}
		}
		updateSprites(delta, toScreenX(scrollOffset, GameCore.baseRow));
		return restarted;
	}

	public static void updateAll(int delta) {
		int move = 0;
		// Input is read only while the player has not passed the finish line.
		if (controlledActor > -1
				&& (finishLine == null
					|| actors[0].posX < finishLine.posX)) {
			Actor player = actors[controlledActor];
			// Steering needs the player on the ground and the tutorial away from its locked step;
			// key bit 1 is checked last, so it wins over bit 2.
			if (player.posZ == 0
					&& GameCore.tutorialStep != GameCore.lockedStep) {
				if ((game.keys & 2) != 0) {
					move = 1;
				}
				if ((game.keys & 1) != 0) {
					move = -1;
				}
			}
			// Key bit 16 starts state 7 when actionTimer is -1, and at tutorial step 3 it marks
			// tutorial entry 1 done.
			if ((game.keys & 16) != 0
					&& player.actionTimer == -1) {
				player.setState(7);
				if (GameCore.gameMode == 1
						&& GameCore.tutorialStep == 3
						&& !GameCore.tutorialDone[1]) {
					GameCore.tutorialDone[1] = true;
				}
			}
		}
		for (int i = 0; i < ACTOR_COUNT; i++) {
			if (actors[i] != null) {
				if (actors[i].active) {
					actors[i].act(delta,
							i == controlledActor ? move : 0);
				} else if (i >= 4 && i <= 5) {
					// Inactive slots 4 and 5 are still moved along the list by x.
					sortForward(actors[i]);
				}
			}
		}
		// Sprites are then ticked against the scroll position projected with y at 0.
		updateSprites(delta, toScreenX(scrollOffset, 0));
	}

	/**
	 * Turns the world position into screen coordinates relative to the scroll, undoing the
	 * centring offset so images anchor at the cell corner, and lifts the image by its height.
	 * Types 23 and 26 always count as visible; others count only while their span overlaps 0 to
	 * viewWidth.
	 */
	public final void project(int scrollX, int scrollY) {
		int worldX = posX - typeOffsets[type][0] + offsetX;
		int worldY = posY - typeOffsets[type][1];
		screenX = toScreenX(worldX, worldY) - scrollX;
		screenY = toScreenY(worldX, worldY) - (posZ >> 8) - scrollY;
		if (type == 23
				|| type == 26) {
			visible = true;
		} else {
			visible = screenX < game.viewWidth && screenX + screenWidth >= 0;
		}
	}

	// Insertion-sorts the visible sprites into drawing order and projects them.
	public static void sortVisible(int scrollX, int scrollY) {
		// Walks the list from tail to head. An earlier entry moves back one place while its middle
		// depth lies past the new sprite's far edge or its base lies above the new sprite's top,
		// so deeper and higher sprites end later in drawOrder and are drawn over it.
		int count = 0;
		Sprite current = null;
		for (int slot = tail; slot != -1;
				slot = current.prev) {
			current = sprites[slot];
			if (current.visible) {
				int place = count;
				for (; place > 0
						&& (sprites[drawOrder[place - 1]].posY
								+ (sprites[drawOrder[place
											- 1]].sizeY
											>> 1) > current.posY + current.sizeY
								|| sprites[drawOrder[place - 1]].posZ
								> current.posZ + current.sizeZ); place--) {
					drawOrder[place] = drawOrder[place - 1];
				}
				drawOrder[place] = slot;
				count++;
			}
		}
		// With every slot visible, no terminator fits and the loop below stops at the array end.
		if (count < SORT_CAPACITY) {
			drawOrder[count] = -1;
		}
		// Projection runs after ordering, so the visible flags used above come from updateSprites
		// or the previous projection.
		for (int i = 0;
				i < SORT_CAPACITY
				&& drawOrder[i] != -1; i++) {
			sprites[drawOrder[i]].project(scrollX,
					scrollY);
		}
	}

	/**
	 * Resets the clip to the full screen, draws the body of each visible actor, then draws the
	 * sprites that have an animation, in drawOrder.
	 */
	public static void drawAll(Graphics g) {
		g.setClip(0, 0,
				Assets.getScreenWidth(),
				Assets.getScreenHeight());
		for (int i = 0; i < ACTOR_COUNT; i++) {
			if (actors[i] != null
					&& actors[i].visible) {
				actors[i].drawBody(g);
			}
		}
		for (int i = 0; i < SORT_CAPACITY
				&& drawOrder[i] != -1; i++) {
			Sprite s = sprites[drawOrder[i]];
			if (s != null
					&& s.animation != null
					&& s.visible) {
				s.draw(g);
			}
		}
	}

	// Unlinks a sprite and reuses its slot for the next level object.
	protected static void recycle(Sprite me) {
		// Unlinks the sprite, patching head or tail when it sits at an end.
		if (me.index == head) {
			head = me.next;
		} else {
			sprites[me.prev].next =
					me.next;
		}
		if (me.next != -1) {
			sprites[me.next].prev =
					me.prev;
		} else if (me.prev != -1) {
			tail = me.prev;
		}
		me.prev = -1;
		me.next = -1;
		me.visible = false;
		// A thrown object of type 10 or 11 clears its owner's target flag: targeted[0] for slot 0
		// and targeted[1] for any other owner.
		if (me.owner != null) {
			if (me.type == 10
					|| me.type == 11) {
				game.targeted[me.owner.index
						== 0 ? 0 : 1] = false;
			}
		}
		// When another object is placed, backward mode puts the sprite at the head and lets
		// sortForward carry it to its place by x, and forward mode appends it at the tail.
		// Otherwise the slot stays unlinked and hidden.
		if (placeNext(me)) {
			if (direction == -1) {
				me.next = head;
				sprites[head].prev =
						me.index;
				head = me.index;
				sortForward(me);
			} else {
				me.prev = tail;
				sprites[tail].next =
						me.index;
				tail = me.index;
			}
		}
	}

	/**
	 * Relinks me directly in front of at, and does nothing when it is already there. Afterwards,
	 * head's prev and tail's next are forced to -1.
	 */
	protected static void moveBefore(Sprite me,
			Sprite at) {
		if (me.next == at.index) {
			return;
		}
		// Whether me was the head decides if it is cut from the middle or simply dropped from the
		// front.
		int oldHead = head;
		if (at.index == head) {
			head = me.index;
		} else {
			sprites[at.prev].next =
					me.index;
		}
		if (oldHead != me.index) {
			if (me.prev != -1) {
				Sprite before = sprites[me.prev];
				if (me.next != -1) {
					sprites[me.next].prev =
							me.prev;
					before.next = me.next;
				} else {
					tail = before.index;
				}
			}
		} else {
			head = me.next;
		}
		me.prev = at.prev;
		me.next = at.index;
		at.prev = me.index;
		sprites[head].prev = -1;
		sprites[tail].next = -1;
	}

	// Moves a sprite towards the tail while it lies further along x than its successor.
	protected static void sortForward(Sprite me) {
		Sprite following = null;
		// Each pass swaps me with its successor; the loop ends at the tail or at the first
		// successor at or beyond me in x, so equal x never moves.
		while (me.next != -1) {
			following = sprites[me.next];
			if (me.posX <= following.posX) {
				break;
			}
			// These link updates turn A, me, F, B into A, F, me, B.
			following.prev = me.prev;
			if (me.prev != -1) {
				sprites[me.prev].next =
						me.next;
			}
			me.next = following.next;
			following.next = me.index;
			me.prev = following.index;
			if (me.next != -1) {
				sprites[me.next].prev =
						me.index;
			}
			// Swapping past the following sprite changes head when me was head, and makes me the tail
			// when that one was the tail.
			if (me.index == head) {
				head = me.prev;
			} else if (me.prev == tail) {
				tail = me.index;
			}
		}
	}

	/**
	 * Collects into collisions the indices of up to ten sprites whose boxes overlap the actor's on
	 * all three axes. Touching faces do not count. The walk stops early only at a slot below 4
	 * whose left edge lies past the actor's right edge, so every slot from 4 up is tested. The list
	 * ends with -1 when fewer than ten are found.
	 */
	protected static boolean findCollisions(Sprite actor) {
		int slot = head;
		int count = 0;
		boolean hit = false;
		int end = actor.posX
				+ actor.sizeX;
		while (actor.collidable
				&& slot != -1
				&& (sprites[slot].posX
						- typeOffsets[sprites[slot].type][0]
						<= end
						|| sprites[slot].index >= 4)) {
			// Skips hidden and non-collidable sprites, the actor itself, and the player when the
			// actor has type 1.
			if (!sprites[slot].visible
					|| !sprites[slot].collidable
					|| actor.index == sprites[slot].index
					|| actor.type == 1
					&& sprites[slot] == actors[0]) {
				slot = sprites[slot].next;
				continue;
			}
			// An actor in state 5 matches nothing, and sprites wholly left of the actor are passed
			// over.
			if (actor.state == 5
					|| sprites[slot].posX + sprites[slot].sizeX < actor.posX) {
				slot = sprites[slot].next;
				continue;
			}
			Sprite other = sprites[slot];
			hit = false;
			// Overlap is tested on height first, then x, then depth, each with strict
			// inequalities.
			if (actor.posZ < other.posZ + other.sizeZ
					&& actor.posZ + actor.sizeZ > other.posZ) {
				if (actor.posX < other.posX + other.sizeX
						&& actor.posX + actor.sizeX > other.posX) {
					hit =
							actor.posY < other.posY + other.sizeY
							&& actor.posY
							+ actor.sizeY > other.posY;
				}
			}
			if (hit) {
				collisions[count++] = slot;
			}
			slot = sprites[slot].next;
		}
		if (count < 10) {
			collisions[count] = -1;
		}
		return count > 0;
	}

	/**
	 * Walks the list head to tail when placing forward and tail to head when placing backward; the
	 * next link is read before recycle relinks the current sprite.
	 */
	private static void updateSprites(int delta, int scroll) {
		int visit = head;
		if (direction == -1) {
			visit = tail;
		}
		while (visit != -1) {
			boolean expired = false;
			Sprite current =
					sprites[visit];
			if (direction == -1) {
				visit = current.prev;
			} else {
				visit = current.next;
			}
			// Only group -1 sprites expire. Forward, a sprite expires once its right edge projects
			// more than a view width left of game.scrollX; backward, once its left edge projects
			// past the view's right edge relative to scroll.
			if (current.group == -1) {
				if (direction == 1) {
					if (toScreenX(
							current.posX + current.sizeX,
							current.posY) - game.scrollX
						< -game.viewWidth) {
						expired = true;
					}
				} else if (direction == -1) {
					if (toScreenX(current.posX,
							current.posY)
							- scroll > game.viewWidth) {
						expired = true;
					}
				}
			}
			// Expired sprites give their slot to the next level object; a group -1 sprite more
			// than two view widths right of game.scrollX ends the walk instead.
			if (expired) {
				recycle(current);
			} else if (current.group == -1
					&& toScreenX(
							current.posX - typeOffsets[current.type][0],
							current.posY
							- typeOffsets[current.type][1])
					- game.scrollX > (game.viewWidth
								  << 1)) {
				// The rest of the list is left untouched this frame.
				break;
			} else {
				// Every other sprite is marked visible for sortVisible and advanced.
				current.visible = true;
				current.tick(delta);
			}
		}
	}

	/**
	 * Rounds both coordinates down to 2 pixels (512 in fixed point), then gives (x + y) * 3 / 2 in
	 * pixels. Example: x = 24 pixels (6144) and y = 0 give 6144 * 72 / 24 >> 9 = 36.
	 */
	public static int toScreenX(int xc, int yc) {
		return ((((xc >> 9) << 9)
				 + ((yc >> 9) << 9)) * 72 / 24) >> 9;
	}

	/**
	 * Uses the same rounding and gives (y - x) * 3 / 4 in pixels. Example: x = 6144 and y = 0 give
	 * -9216 >> 9 = -18, so one column to the right moves an image 36 right and 18 up, the step
	 * that draw uses between pieces.
	 */
	public static int toScreenY(int xc, int yc) {
		return ((((yc >> 9)
						  << 9) - ((xc >> 9) << 9))
				* 36) / 24 >> 9;
	}

	/**
	 * index must be the sprite's slot in sprites, since the list links and drawOrder refer to it.
	 * New sprites start hidden, collidable and in state 0.
	 */
	public Sprite(int type, int group, int index) {
		this.type = type;
		this.group = group;
		this.index = index;
		visible = false;
		collidable = true;
		state = 0;
	}

	/**
	 * Releases the current animation, which for level objects may be shared or pooled.
	 */
	protected void dispose() {
		if (animation != null) {
			animation.release();
		}
	}

	/**
	 * Takes pixels and stores fixed point.
	 */
	protected final void setPosition(int x, int y) {
		posX = x << 8;
		posY = y << 8;
	}

	protected final void setSize(int w, int v,
			int h) {
		sizeX = w << 8;
		sizeY = v << 8;
		sizeZ = h << 8;
	}

	/**
	 * State 3 only drops collision. State 5 launches a thrown object from the owner's opponent,
	 * and state 6 starts a bounce from the current height.
	 */
	protected void setState(int newState) {
		state = newState;
		if (newState == 3) {
			collidable = false;
			return;
		}
		if (newState == 5) {
			// thrown: start at the opponent and fly back towards the owner
			Actor enemy = owner == actors[0]
					? actors[2] : actors[0];
			posX = enemy.posX;
			posY = enemy.posY + enemy.sizeY;
			posZ = enemy.posZ + 30 * 256;
			elapsed = 0;
			// Offset from the owner in whole pixels; its squared length sets the flight time.
			int xc = ((posX - owner.posX) >> 8);
			int yc = ((posY - owner.posY) >> 8);
			int dist = xc * xc + yc * yc;
			// Under 120 pixels the flight lasts 800; beyond that it is 14/256 of the squared
			// distance, capped at 1500. Example: 150 pixels gives 22500 * 14 >> 8 = 1230.
			if (dist < 14400) {
				duration = 800;
			} else {
				duration = (dist * 14) >> 8;
				if (duration > 1500) {
					duration = 1500;
				}
			}
			startX = posX;
			startY = posY;
			baseZ = 0;
		} else if (newState == 6) {
			// The bounce arc starts at the current height and the owner's target flag is cleared;
			// in mode 1, a bounce of the player's object at the locked step marks tutorial entry 6
			// done.
			baseZ = posZ;
			elapsed = 0;
			game.targeted[(owner.index == 0)
					? 0 : 1] = false;
			if (GameCore.gameMode == 1
					&& GameCore.tutorialStep == GameCore.lockedStep
					&& owner.index == 0) {
				GameCore.tutorialDone[6] = true;
			}
		}
	}

	protected void tick(int delta) {
		// Pickups animate all the time and others only in state 1, which passes to state 2 once
		// its animation finishes.
		if (animation != null
				&& (type == 8
					|| type == 9
					|| state == 1)) {
			animation.update(delta);
		}
		if (state == 1) {
			if (animation.isFinished()) {
				setState(2);
			}
		}
		if (state == 5
				|| state == 6) {
			elapsed += delta;
			// Progress runs from 0 to 100 over duration. The object flies while progress is under
			// 100 and it is either in the first half or still above the owner's top.
			int progress = GameCore.scale(elapsed, duration, 100);
			int target = (owner.index
					== 0) ? 0 : 1;
			boolean flying = progress < 100
					&& (progress <= 50
						|| posZ > owner.posZ
						+ owner.sizeZ);
			if (flying) {
				GameCore.spawnEffect(0,
						posX
						- (animation.getHeight() << 8)
						+ typeOffsets[type][1],
						posY
						+ typeOffsets[type][1],
						posZ);
				// A throw travels in a straight line from its start to the centre of the owner's
				// box; a bounce keeps its x and y.
				if (state == 5) {
					posX =
							startX + (owner.posX
								+ (owner.sizeX >> 1) - startX) * progress / 100;
					posY =
							startY + (owner.posY
									 + (owner.sizeY >> 1) - startY) * progress / 100;
				}
				// time maps elapsed onto 0 to 800 whatever the duration, so the arc keeps its
				// shape for any flight length; throws rise faster (396) than bounces (275).
				int time = elapsed * 800 / duration;
				int t = (GameCore.scale(time,
						800, 800)
						<< 8) / 1000;
				int v = (state == 5)
						? 396 : 275;
				// ballistic arc: upward speed minus gravity
				posZ = baseZ
						+ (v * t + -1500 * (t * t) / 1000);
				if (posZ < 0) {
					posZ = 0;
				}
				// Re-sorts as x changes, so the list stays ordered by x.
				sortForward(this);
				// From 40 percent, the owner's target flag is set. A type 3 owner that is catching
				// and in state 1 switches to state 7 at 75 percent.
				if (progress >= 40
						&& state == 5) {
					game.targeted[target] =
							true;
					if (owner.type == 3
							&& progress >= 75
							&& owner.catching
							&& owner.state == 1) {
						owner.setState(7);
					}
				}
			} else if (state ==
					5) {
				// A throw has landed: a catching owner turns it into a bounce, and otherwise it
				// hits.
				game.targeted[target] =
						false;
				if (owner.catching) {
					setState(6);
					return;
				}
				GameCore.spawnEffect(4,
						posX
						- (animation.getHeight()
						   << 8) + typeOffsets[type][1], posY
						+ typeOffsets[type][1], posZ);
				// Damage of 15360, which is 60 in fixed point, applies only while the owner is in
				// neither state 2 nor 3 and resultState is under 2, with peakHealth updated first;
				// hitType becomes 1 for type 10 and 2 for type 11. If the owner is in state 2 or
				// 3, actor 1 goes to state 4 instead.
				if (owner.state != 2
						&& owner.state != 3) {
					if (game.resultState < 2) {
						if (owner.health
								> owner.peakHealth) {
							owner.peakHealth =
									owner.health;
						}
						owner.health -= 15360;
						owner.hitType =
								(byte) (type
										- 10 + 1);
						owner.setState(6);
					}
				} else {
					actors[1].setState(4);
				}
				// The object then gives its slot to the next level object.
				recycle(this);
				return;
			}
		}
	}

	/**
	 * Draws a shadow under the types flagged in hasShadow, picks the sequence from the state for
	 * types 10, 11 and 22, and draws multi-piece objects piece by piece.
	 */
	protected void draw(Graphics g) {
		if (hasShadow[type - 8]) {
			int w = 33;
			int h = 0;
			int c = 2;
			if (type == 14) {
				w = 33;
				h = 3;
				c = 3;
			} else if (type == 19) {
				w = 28;
				c = 2;
			} else if (type == 9) {
				c = 2;
			} else if (type == 8) {
				w = 28;
				c = 3;
			} else if (type == 10
					|| type == 11) {
				// For thrown objects, the shadow sequence depends on height, capped at 20000.
				int y = posZ > 20000 ?
						20000 : posZ;
				c = GameCore.scale(y, 20000, 3);
			}
			Actor.shadow.setSequence(c);
			// Adding the height back puts the shadow on the ground below the lifted image.
			Actor.shadow.draw(g,
					screenX + w,
					screenY + h + (posZ
								>> 8));
		}
		if (type == 10
				|| type == 11) {
			animation.setSequence(state == 5 ? 1 : 0);
		}
		if (type == 22) {
			if (state == 3) {
				animation.setSequence(1);
			} else {
				animation.setSequence(0);
			}
		}
		if (type >= 16
				&& type <= 18) {
			if (type == 17
					|| type == 18) {
				// far end piece, middle pieces, then the near end piece below
				int i = (repeat - 1) * 36;
				animation.setFrame(0, -1, true);
				animation.draw(g, screenX + i,
						screenY - (i >> 1));
				animation.setFrame(1, -1, true);
				for (int c = repeat - 2; c > 0; c--) {
					i -= 36;
					animation.draw(g, screenX + i,
							screenY - (i >> 1));
				}
				animation.setFrame(2, -1, true);
			} else {
				// Type 16 draws every piece with the current frame, back to front, and returns
				// before the final draw.
				for (int piece = repeat
						- 1; piece > -1; piece--) {
					animation.draw(g,
							screenX + (piece * 36), screenY
							- (piece * 18));
				}
				return;
			}
		}
		animation.draw(g, screenX, screenY);
	}
}

/*
 * Generates a random dungeon on a square tile grid and paints it into an off-screen bitmap that
 * onDraw copies to the screen. onSizeChanged creates that bitmap and its canvas and then calls
 * generate; generate depends on that order because drawGrid paints on that canvas. generate places
 * non-overlapping rooms, pulls them toward the first room with separateRooms, joins each room to a
 * nearby one with an L-shaped corridor, fills room floors, rings floor tiles with walls and
 * finally paints the grid. The public gridSize, roomCount and maxRoomSize fields steer the next
 * call to generate.
 */
package com.jalridor.apps.ddcompletereference.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DungeonView extends View
	{
	/**
	 * Tiles per side; the grid is gridSize by gridSize, and tileSize is the shorter bitmap side
	 * divided by it.
	 */
	public int gridSize = 64;
	public int roomCount = 5;
	private int minRoomSize = 5;
	public int maxRoomSize = 10;

	public Bitmap bitmap;
	private Canvas canvas;
	private Paint gridPaint;
	private Paint wallPaint;
	private Paint floorPaint;

	/**
	 * Cell states stored in grid: drawGrid paints FLOOR grey and WALL red, and leaves EMPTY as the
	 * white background.
	 */
	private static int EMPTY = 0;
	private static int FLOOR = 1;
	private static int WALL = 2;

	private float tileSize;
	/**
	 * Indexed as grid[x][y], column first.
	 */
	private int[][] grid;
	/**
	 * Counts failed placements across generate calls; it is reset only when it passes 100.
	 */
	private int failCount = 0;
	private boolean ready = false;
	Context context;
	private List<Room> rooms;

	public DungeonView(Context context, AttributeSet attrSet)
		{
		super(context, attrSet);
		this.context = context;

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(Color.parseColor("#000000"));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(0.5f);

		wallPaint = new Paint();
		wallPaint.setAntiAlias(true);
		wallPaint.setColor(Color.parseColor("#AA2222"));
		wallPaint.setStyle(Paint.Style.FILL);
		floorPaint = new Paint();
		floorPaint.setAntiAlias(true);
		floorPaint.setColor(Color.parseColor("#888888"));
		floorPaint.setStyle(Paint.Style.FILL);
		wallPaint.setTextSize(40);
		}

	private class Room
		{
		public int x;
		public int y;
		public int width;
		public int height;
		}

	/**
	 * Returns the room, among those from startIndex to the end of the list, whose gap to room is
	 * smallest, wrapping the start to 0 when startIndex equals the list size. The gap is the
	 * smaller of the horizontal and vertical spaces between edges: for a room at x 2 with width 6
	 * (center 5) and another at x 14 with width 4 (center 16), the horizontal gap is 11 - 3 - 2 =
	 * 6.
	 */
	private Room findNearestRoom(Room room, int startIndex)
		{
		if (startIndex == rooms.size())
			{
			startIndex = 0;
			}

		// Candidates with a gap of 1000 or more are never chosen.
		int shortestDistance = 1000;
		Room roomResult = null;
		Room center = new Room();
		center.x = room.x + room.width / 2;
		center.y = room.y + room.height / 2;

		for (int i = startIndex; i < rooms.size(); i++)
			{
			Room roomCompare = rooms.get(i);
			if (roomCompare != room)
				{
				Room centerCompare = new Room();
				centerCompare.x = roomCompare.x + roomCompare.width / 2;
				centerCompare.y = roomCompare.y + roomCompare.height / 2;

				int distance = Math.min(Math.abs(center.x - centerCompare.x)
					- room.width / 2 - roomCompare.width / 2,
					Math.abs(center.y - centerCompare.y) - room.height / 2 - roomCompare.height / 2);

				if (distance < shortestDistance)
					{
					shortestDistance = distance;
					roomResult = roomCompare;
					}
				}
			}

		return roomResult;
		}

	private void clearGrid()
		{

		grid = new int[gridSize][gridSize];
		for (int x = 0; x < gridSize; x++)
			{
			for (int y = 0; y < gridSize; y++)
				{
				grid[x][y] = EMPTY;
				}
			}

		if (rooms != null)
			{
			rooms.clear();
			}
		}

	/**
	 * True when room, grown by a two-tile margin on every side, touches any listed room other than
	 * the one at index. The margin keeps space between rooms for walls.
	 */
	private boolean collidesWithRoom(Room room, int index)
		{
		for (int i = 0; i < rooms.size(); i++)
			{
			if (i != index)
				{
				Room checkRoom = rooms.get(i);
				if (room.x + room.width >= checkRoom.x - 2 && room.x <= checkRoom.x + checkRoom.width + 2
					&& room.y + room.height >= checkRoom.y - 2 && room.y <= checkRoom.y + checkRoom.height + 2)
					{
					return true;
					}
				}
			}
		return false;
		}

	private void drawGrid()
		{
		canvas.drawColor(Color.WHITE);
		for (int y = 0; y < gridSize; y++)
			{
			for (int x = 0; x < gridSize; x++)
				{
				if (grid[x][y] != EMPTY)
					{
					if (grid[x][y] == FLOOR)
						{
						canvas.drawRect(x * tileSize, y * tileSize, x * tileSize + tileSize, y
							* tileSize + tileSize, floorPaint);
						}
					else if (grid[x][y] == WALL)
						{
						canvas.drawRect(x * tileSize, y * tileSize, x * tileSize + tileSize, y
							* tileSize + tileSize, wallPaint);
						}
					}
				}
			}
		for (int y = 0; y < gridSize; y++)
			{
			// Lines are drawn over the filled tiles, one at each tile boundary, running from edge
			// to edge.
			canvas.drawLine(0, y * tileSize, gridSize * tileSize, y * tileSize + 1, gridPaint);
			}
		for (int x = 0; x < gridSize; x++)
			{
			canvas.drawLine(x * tileSize, 0, x * tileSize + 1, gridSize * tileSize, gridPaint);
			}
		}

	/**
	 * Runs ten passes, packing the rooms together. In each pass, every room after the first steps
	 * one tile per axis toward the first room's top-left corner until it collides with another
	 * room within the margin, then goes back to its last position before that step.
	 */
	private void separateRooms()
		{
		Room firstRoom;

		for (int n = 0; n < 10; n++)
			{
			firstRoom = rooms.get(0);

			for (int i = 1; i < rooms.size(); i++)
				{
				Room room = rooms.get(i);

				Room originalRoom;

				// move the room towards the first room until it collides, then step back
				do
					{
					originalRoom = new Room();
					originalRoom.x = room.x;
					originalRoom.y = room.y;

					if (room.x > firstRoom.x)
						{
						room.x--;
						}
					if (room.x + room.width < firstRoom.x)
						{
						room.x++;
						}
					if (room.y > firstRoom.y)
						{
						room.y--;
						}
					if (room.y + room.height < firstRoom.y)
						{
						room.y++;
						}

					} while (!collidesWithRoom(room, i));

				// Restores the position saved before the step that caused the collision.
				room.x = originalRoom.x;
				room.y = originalRoom.y;
				}
			}

		}

	public void generate()
		{
		if (bitmap != null && canvas != null)
			{
			// Integer division: a 1080 by 1920 bitmap gives 1080 / 64 = 16, so the grid may leave
			// an unused strip at the right and bottom.
			tileSize = (bitmap.getScaledWidth(canvas) < bitmap.getScaledHeight(canvas) ? bitmap
				.getScaledWidth(canvas) : bitmap.getScaledHeight(canvas))
				/ gridSize;
			}

		// With maxRoomSize 10 this gives 2, so sizes are drawn from 2 to 9 before the one-tile
		// shave below.
		minRoomSize = Math.max(maxRoomSize - 10, 2);

		clearGrid();
		rooms = new ArrayList<DungeonView.Room>();

		Random random = new Random();

		for (int i = 0; i < roomCount; i++)
			{
			Room room = new Room();
			// Positions start at 1 so a wall can fit in column or row 0; with gridSize 64 and
			// maxRoomSize 10, x runs from 1 to 53.
			room.x = random.nextInt(Math.max(gridSize - maxRoomSize - 1, 1)) + 1;
			room.y = random.nextInt(Math.max(gridSize - maxRoomSize - 1, 1)) + 1;
			room.width = random.nextInt(maxRoomSize - minRoomSize) + minRoomSize;
			room.height = random.nextInt(maxRoomSize - minRoomSize) + minRoomSize;

			if (collidesWithRoom(room, i))
				{
				// A rejected room retries the same slot. After more than 100 failures the target
				// count drops by one, so the loop can end with fewer rooms.
				i--;
				failCount++;
				if (failCount > 100)
					{
					failCount = 0;
					roomCount--;
					}
				}
			else
				{
				// shave off a tile!
				room.width--;
				// Shrinking after the collision check leaves one more tile between this room and
				// its neighbours than the margin alone.
				room.height--;

				rooms.add(room);
				}
			}

		Log.v("Dungeon", "Squashing rooms");

		separateRooms();

		if (rooms.size() > 1)
			{
			for (int i = 0; i < rooms.size(); i++)
				{
				Log.v("Room", "Checking neigbour for Room:" + i);

				Room roomNeighbour = rooms.get(i);

				// Passing i + 1 links each room to its nearest later room, and the last room to
				// its nearest among all the others.
				Room roomNeighbourNext = findNearestRoom(roomNeighbour, i + 1);

				Room roomPointA = new Room();
				Room roomPointB = new Room();

				// A and B are random cells inside the two rooms; Room serves here only as an x,y
				// pair.
				roomPointA.x = random.nextInt(roomNeighbour.width) + roomNeighbour.x;
				roomPointA.y = random.nextInt(roomNeighbour.height) + roomNeighbour.y;
				roomPointB.x = random.nextInt(roomNeighbourNext.width) + roomNeighbourNext.x;
				roomPointB.y = random.nextInt(roomNeighbourNext.height) + roomNeighbourNext.y;

				Log.v("Room", "Point A at:" + roomPointA.x + "," + roomPointA.y);
				Log.v("Room", "Point B at:" + roomPointB.x + "," + roomPointB.y);

				// B walks one tile at a time, all of x first and then y, marking each cell it
				// enters as floor. This carves an L-shaped corridor that ends at A.
				while (roomPointB.x != roomPointA.x || roomPointB.y != roomPointA.y)
					{
					if (roomPointB.x != roomPointA.x)
						{
						if (roomPointB.x > roomPointA.x)
							{
							roomPointB.x -= 1;
							}
						else
							{
							roomPointB.x += 1;
							}
						}
					else if (roomPointB.y != roomPointA.y)
						{
						if (roomPointB.y > roomPointA.y)
							{
							roomPointB.y -= 1;
							}
						else
							{
							roomPointB.y += 1;
							}
						}

					grid[roomPointB.x][roomPointB.y] = FLOOR;
					}

				}

			}

		// create floors
		for (int j = 0; j < rooms.size(); j++)
			{
			Room room = rooms.get(j);

			for (int x = room.x; x < room.x + room.width; x++)
				{
				for (int y = room.y; y < room.y + room.height; y++)
					{
					grid[x][y] = FLOOR;
					}
				}
			}

		// add walls
		for (int x = 0; x < gridSize - 1; x++)
			{
			for (int y = 0; y < gridSize - 1; y++)
				{
				if (grid[x][y] == FLOOR)
					{
					for (int n = x - 1; n <= x + 1; n++)
						{
						for (int m = y - 1; m <= y + 1; m++)
							{
							if (grid[n][m] == EMPTY)
								{
								grid[n][m] = WALL;
								}
							}
						}
					}
				}
			}

		ready = true;

		drawGrid();

		// invalidate schedules onDraw, which copies the freshly painted bitmap to the screen.
		invalidate();
		}

	@Override
	protected void onDraw(Canvas canvas)
		{
		super.onDraw(canvas);
		if (bitmap != null)
			{
			canvas.drawBitmap(bitmap, 0, 0, null);
			}
		}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
		super.onSizeChanged(w, h, oldw, oldh);
		ready = false;
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		// A new bitmap is made on each size change, sized to the view.
		bitmap = Bitmap.createBitmap(w, h, conf);
		canvas = new Canvas(bitmap);
		tileSize = (w < h ? bitmap.getScaledWidth(canvas) : bitmap.getScaledHeight(canvas)) / gridSize;
		ready = true;
		generate();
		}
	}

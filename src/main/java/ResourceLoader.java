/*
 * Loads packed game data and handles device services. Images come from "r" archive resources
 * addressed by ids, strings from resource "p", plus an id lookup table, saved records in RMS, and
 * MIDI music started on a background thread. ensureInstance must run first, because the archive
 * loader, the string loader and the music thread all use the single instance. Only one archive is
 * held in memory, and an id from another archive replaces it. playMusic, run and stopMusic share
 * the music fields, and a null musicThread is what lets a new thread start.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class ResourceLoader implements Runnable {
	private static byte[] archiveData;
	private static String archiveName;
	private static String[] strings;
	private static Hashtable entryTable;
	private static String musicName;
	private static String[] soundPaths;
	private static Player[] soundPlayers;
	private static Player musicPlayer;
	private static boolean musicLoop;
	private static Thread musicThread;
	private static Font font;
	private static ResourceLoader instance;

	public static int keyToDigit(int keyCode) {
		int action = 0;
		// Digit, star and pound codes are returned unchanged. Other keys go through the canvas
		// game action, so FIRE, UP, DOWN, LEFT and RIGHT become 5, 2, 8, 4 and 6, and any other
		// action gives 0. A code that getGameAction rejects also ends as 0.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
			return keyCode;
		} else {
			try {
				action = BilliardCanvas.getInstance().getGameAction(keyCode);
			} catch (Exception ignored) {
				;
			}
			if (action != 0) {
				if (action == Canvas.FIRE) {
					keyCode = Canvas.KEY_NUM5;
				} else if (action == Canvas.UP) {
					keyCode = Canvas.KEY_NUM2;
				} else if (action == Canvas.DOWN) {
					keyCode = Canvas.KEY_NUM8;
				} else if (action == Canvas.LEFT) {
					keyCode = Canvas.KEY_NUM4;
				} else if (action == Canvas.RIGHT) {
					keyCode = Canvas.KEY_NUM6;
				} else {
					keyCode = 0;
				}

				return keyCode;
			} else {
				return 0;
			}
		}
	}

	public static byte[] loadRecord(String name) {
		byte[] data = null;

		try {
			// The store is created if absent and only record 1 is read. Any failure, including an
			// empty store, returns null.
			RecordStore store = RecordStore.openRecordStore(name, true);
			try {
				data = store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception ignored) {
			;
		}
		return data;
	}

	public static void saveRecord(String name, byte[] data) {
		try {
			// Deleting the store first means the data goes into a fresh store as record 1, which
			// is the record loadRecord reads. Null data only deletes.
			RecordStore.deleteRecordStore(name);
		} catch (Exception ignored) {
			;
		}
		if (data != null) {
			try {
				RecordStore store = RecordStore.openRecordStore(name, true);
				store.addRecord(data, 0, data.length);
				store.closeRecordStore();
			} catch (Exception ignored) {
				;
			}
		}
	}

	public static int getViewWidth() {
		return BilliardCanvas.screenWidth;
	}

	public static int getViewHeight() {
		return BilliardCanvas.screenHeight;
	}

	private static boolean loadArchive(String name) {
		boolean loaded = false;
		// The last archive is cached by name, so ids from the same archive do not reread it.
		if (name.equals(archiveName)) {
			loaded = true;
		} else {
			archiveName = null;
			archiveData = null;

			try {
				archiveData = new byte[4];
				InputStream in;
				if ((in = instance.getClass().getResourceAsStream(name)) != null) {
					// The first four bytes hold the archive's total size
					in.read(archiveData, 0, 4);
					// The size includes the four header bytes. Reading resumes at offset 4 and the
					// header bytes of the new array stay zero, so offsets stored in the archive
					// count from the start of the file.
					int size = readIntAt(0);
					int offset = 4;
					archiveData = new byte[size];

					for(; offset < size; offset += in.read(archiveData, offset, size - offset)) {
					}

					in.close();
					archiveName = name;
					loaded = true;
				}
			} catch (Exception ignored) {}
		}

		return loaded;
	}

	// The high 16 bits select the archive file, the low 16 bits the entry in it
	private static byte[] extractEntry(int id) {
		byte[] entry = null;
		if (id != -1) {
			int archive = id >>> 16;
			int index = id & 0xFFFF;
			loadArchive("r" + archive);
			int total = archiveData.length;
			// The int at offset 4 is the entry count, and a table of 4-byte start offsets begins
			// at offset 8. An entry ends where the next one starts, and the last entry runs to the
			// end of the data. For example, index 2 starts at the int at offset 16, and its size
			// is the int at offset 20 minus that start.
			int count = readIntAt(4);
			int start = readIntAt(8 + (index << 2));
			int size;
			if (index == count - 1) {
				size = total - start;
			} else {
				size = readIntAt(8 + (index << 2) + 4) - start;
			}

			entry = new byte[size];
			System.arraycopy(archiveData, start, entry, 0, size);
		}

		return entry;
	}

	public static Image loadImage(int id) {
		Image image = null;
		if (id != -1) {
			byte[] bytes;
			// An id of -1 returns null without touching the archive.
			image = Image.createImage(bytes = extractEntry(id), 0, bytes.length);
		}

		return image;
	}

	private static int readIntAt(int offset) {
		// Reads a big-endian 32-bit value from the loaded archive.
		return (archiveData[offset] & 255) << 24 | (archiveData[offset + 1] & 255) << 16 | (archiveData[offset + 2] & 255) << 8 | archiveData[offset + 3] & 255;
	}

	public static void loadStrings() {
		strings = new String[24];

		try {
			InputStream in;
			if ((in = instance.getClass().getResourceAsStream("p")) != null) {
				DataInputStream stream = new DataInputStream(in);

				try {
					while(true) {
						// Each record is a 1-based index byte followed by a UTF string, read until
						// end of stream into 24 slots.
						byte index = stream.readByte();
						strings[index - 1] = stream.readUTF();
					}
				} catch (EOFException eof) {
					stream.close();
				}
			}
		} catch (Exception ignored) {}
		entryTable = new Hashtable();

		try {
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(extractEntry(9109505)));

			try {
				while(true) {
					String key = stream.readUTF();
					// A "void" key discards the whole table and leaves entryTable null. Otherwise
					// each key is joined with its int suffix as text, so key "k" with suffix 3
					// becomes "k3".
					if ("void".equals(key)) {
						entryTable = null;
						break;
					}

					int suffix = stream.readInt();
					int value = stream.readInt();
					entryTable.put(key + suffix, new Integer(value));
				}
			} catch (EOFException ignored) {}

			stream.close();
		} catch (Exception ignored) {}

		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/**
	 * Clearing musicThread lets the next playMusic start a new thread. The music thread itself
	 * keeps it while it loads the new player.
	 */
	public static void stopMusic() {
		if (musicPlayer == null) {
			return;
		}
		if (musicPlayer.getState() != Player.CLOSED) {
			try {
				musicPlayer.close();
				musicPlayer = null;
				if (musicThread != Thread.currentThread()) {
					musicThread = null;
				}
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Drops the music player, so that the next playMusic builds a new one.
	 */
	public static void releaseMusic() {
		stopMusic();
		musicPlayer = null;
		musicThread = null;
	}

	public static void loadPlayers() {
		if (soundPlayers == null) {
			soundPlayers = new Player[1];
		}

		InputStream in = null;

		// The first failure returns at once, leaving later players null and musicPlayer unchanged.
		for(int index = 0; index < soundPlayers.length; ++index) {
			try {
				in = String.class.getResourceAsStream(soundPaths[index]);
				soundPlayers[index] = Manager.createPlayer(in, "audio/midi");
			} catch (Exception ignored) {
				return;
			}
		}
		musicPlayer = null;
	}

	public static void playMusic(String name, boolean loop) {
		// The name and loop flag are stored before any check, so a thread that is already running
		// picks up the latest request.
		musicName = name;
		musicLoop = loop;
		if (!BilliardCanvas.soundOn) {
			stopMusic();
		} else {
			if (BilliardCanvas.soundOn && musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
				return;
			}

			// A new thread starts only when no thread is running.
			if (musicThread == null) {
				(musicThread = new Thread(instance)).start();
			}
		}
	}

	public void run() {
		// stopMusic closes the previous player. Because this thread is musicThread, that field
		// stays set while the new player loads, which keeps a second thread from starting.
		stopMusic();
		String name = musicName;
		if (musicPlayer == null) {
			InputStream in = null;

			try {
				musicPlayer = Manager.createPlayer(in = String.class.getResourceAsStream("/sound/" + name), "audio/midi");
				musicPlayer.realize();
				musicPlayer.prefetch();
				in.close();
			} catch (Exception e) {
				try {
					in.close();
				} catch (Exception ignored) {
					;
				}
			}
		}

		if (musicPlayer == null) {
			musicThread = null;
			return;
		}

		if (musicLoop) {
			// A loop count of -1 repeats without end, and 1 plays once.
			musicPlayer.setLoopCount(-1);
		} else {
			musicPlayer.setLoopCount(1);
		}

		if (musicPlayer.getState() != Player.STARTED) {
			try {
				musicPlayer.start();
				// Clearing musicThread after a start, or after a failed start, lets the next
				// playMusic start a thread.
				if (musicThread != null) {
					musicThread = null;
				}
			} catch (Exception ignored) {
				if (musicThread != null) {
					musicThread = null;
				}
			}
		}
	}

	public static void ensureInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}

	}

	static {
		musicName = "";
		// One path matches the single player that loadPlayers creates.
		soundPaths = new String[]{"/sound/hit.mid"};
		soundPlayers = null;
		musicPlayer = null;
		musicLoop = false;
		musicThread = null;
	}
}

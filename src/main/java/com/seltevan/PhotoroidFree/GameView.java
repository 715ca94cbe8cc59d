/*
 * Drives a game whose logic and rendering live in native code, adding a timed logo and loading
 * sequence before play. While playing, each frame asks native code to fill an 800x480 int array,
 * copies it into the inherited buffer, and polls pending ranking-upload and purchase results.
 * State 0 shows the logo, 1 plays, 3 waits while the keyguard is up, and 100 is left by the next
 * key press. The class also gives native code a saved-data file, music clips, sound effects,
 * vibration and a ranking packet. Logo frame 40 builds the image table and runs nativeInit, and
 * frame 41 creates the SoundPool.
 */
package com.seltevan.PhotoroidFree;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("deprecation")
public class GameView extends DrawView {
	KeyguardManager keyguardManager;
	Bitmap i_logo0;
	Bitmap i_logo1;
	Bitmap i_logo2;
	/**
	 * Sized to the 480x800 buffer, so buff.setPixels can copy it with a stride of 480.
	 */
	int[] pixels = new int[800 * 480];
	Bitmap[] image = new Bitmap[500];
	int state = 0;
	int logoFrame = 0;
	final int LOGO = 0;
	final int PLAYING = 1;
	Bitmap[] i_load = new Bitmap[4];
	Bitmap i_loadtxt;

	final int N = -1;
	NewClient newClient;
	boolean RankNet = false;
	int RankFrame = 0;
	boolean buying = false;
	int buyFrame = 0;
	int buyindex = 0;
	int sound_Num;
	int imgCount = 0;
	SoundPool sound_pool;
	int[] sound_beep = new int[30];
	AudioClip mp[] = new AudioClip[8];
	/**
	 * Any negative index passed to MPlay stops all eight clips.
	 */
	int STOP = -2;
	int frameSound = -1;
	boolean endKeyProcess = false;

	/**
	 * ByteBuffer starts big-endian, so the returned bytes are already most-significant first when
	 * putInt runs.
	 */
	private static byte[] intToByteArray(int integer) {
		ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / 8);
		buff.putInt(integer);
		buff.order(ByteOrder.BIG_ENDIAN);
		return buff.array();
	}

	public void beanUs() {
		act.beanUs();

	}

	/**
	 * Builds a 62-byte ranking packet from data, which must hold at least 21 ints (7 slots of 3),
	 * and hands it to the client. An existing client is reused with complete_parsing set to true;
	 * otherwise a new one is started. paint then polls the result through RankNet and RankFrame.
	 */
	public void RankNetStart(int[] data) {

		if (newClient != null) {
			newClient.complete_parsing = true;
		} else {
			newClient = new NewClient();
			newClient.start();
		}

		RankNet = true;
		RankFrame = 0;

		TelephonyManager mgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		// A null line number is replaced by a fixed fallback string.
		String num = mgr.getLine1Number();
		if (num == null){
			num = "01000007777";
		}
		Log.i("tag", "msg num" + num);
		byte[] b_num = num.getBytes();

		// Packet: 4-byte length, 2-byte header, number from offset 6,
		// then 7 records of 6 bytes (score, two values) from offset 20
		byte[] sendBuf = new byte[62];
		// The declared length of 42 is the record area: 7 records of 6 bytes, from byte 20 to byte
		// 61.
		byte[] data_length = intToByteArray(42);

		System.arraycopy(data_length, 0, sendBuf, 0, data_length.length);

		sendBuf[4] = 0;
		sendBuf[5] = 1;

		// The number gets bytes 6 to 19, so one longer than 14 bytes makes arraycopy throw.
		System.arraycopy(b_num, 0, sendBuf, 6, b_num.length);

		for (int slot = 0; slot < 7; slot++) {
			// Scores outside 0 to 99999999 are sent as 0, and the other two values keep only their
			// low byte.
			if (data[slot * 3 + 0] > 99999999 || data[slot * 3 + 0] < 0) {
				data[slot * 3 + 0] = 0;
			}
			byte[] score = intToByteArray(data[slot * 3 + 0]);
			sendBuf[slot * 6 + 20] = score[0];
			sendBuf[slot * 6 + 21] = score[1];
			sendBuf[slot * 6 + 22] = score[2];
			sendBuf[slot * 6 + 23] = score[3];
			sendBuf[slot * 6 + 24] = (byte) data[slot * 3 + 1];
			sendBuf[slot * 6 + 25] = (byte) data[slot * 3 + 2];
		}

		if (newClient.socket != null) {
			newClient.write(sendBuf);
		} else {
			// With no socket, RankFrame jumps past the 100-frame limit, so the next playing frame
			// reports failure to native code.
			RankFrame = 1000;
		}

	}

	public void BuyNetStart(int index)

	{
		// -1 marks the purchase as pending; paint keeps passing it to GetBuyC each frame until it
		// becomes 0 or 1.
		act.chage_result = -1;
		buying = true;
		buyFrame = 0;
		act.BuyNetStart(index);

	}

	/**
	 * Returns 100 ints. Slot 0 defaults to 200 when save.dat is missing or empty. If the file
	 * holds fewer than 400 bytes, the EOFException is caught and the values read so far are kept.
	 * Slot 99 is always overwritten with the phone number parsed as an int.
	 */
	public int[] LoadData() {
		int[] temp = new int[100];
		temp[0] = 200;

		try {
			FileInputStream fis = mContext.openFileInput("save.dat");

			if (fis.available() > 0) {
				DataInputStream data = new DataInputStream(fis);

				for (int i = 0; i < 100; i++) {
					temp[i] = data.readInt();
				}
				data.close();
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		TelephonyManager mgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		String num = mgr.getLine1Number();
		if (num == null) {
			num = "01000007777";
		}

		// A leading '+' and the next two characters are replaced by "0". For example, "+12345"
		// becomes "0345", which parses to 345.
		if (num.length() > 0 && num.charAt(0) == '+') {
			num = num.substring(3, num.length());
			num = "0" + num;
		}
		try {
			temp[99] = Integer.parseInt(num);
		} catch (Exception ex) {
			num = "01000007777";
			temp[99] = Integer.parseInt(num);
		}

		// After a failed parse num holds the fallback, so this second parse gives the same value
		// that the catch already stored.
		temp[99] = Integer.parseInt(num);

		return temp;
	}

	/**
	 * Overwrites save.dat with exactly 100 ints (400 bytes), the layout LoadData reads back; temp
	 * must have at least 100 entries.
	 */
	public void SaveData(int[] temp) {

		try {
			FileOutputStream fos = mContext.openFileOutput("save.dat",
					mContext.MODE_PRIVATE);

			DataOutputStream data = new DataOutputStream(fos);

			for (int i = 0; i < 100; i++) {
				data.writeInt(temp[i]);
			}
			data.close();
			fos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	};

	public GameView(Context context) {
		super(context);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Fetched again whenever it is null, because GameOut clears it.
		if (keyguardManager == null)
			keyguardManager = (KeyguardManager) mContext
					.getSystemService(Context.KEYGUARD_SERVICE);
		// A nonzero state means the surface is being recreated after play had begun. A locked
		// screen parks the game in state 3 with music stopped. Otherwise, if nativeResumeApp
		// returns true, the logo and loading bitmaps are reloaded and the logo sequence replays.
		if (state != 0) {
			boolean bScreenLock = keyguardManager
					.inKeyguardRestrictedInputMode();
			if (bScreenLock == true) {
				state = 3;
				MPlay(STOP);
			} else {
				if (nativeResumeApp()) {
					i_logo0 = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.logo0);
					i_logo1 = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.logo1);
					i_logo2 = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.title_00);
					i_loadtxt = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.m_ui_50);
					i_load[0] = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.m_ui_51);
					i_load[1] = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.m_ui_52);
					i_load[2] = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.m_ui_53);
					i_load[3] = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.m_ui_54);
					First = false;
					logoFrame = 0;
					state = LOGO;
				} else {
					state = PLAYING;
				}
			}
		} else {

			if (i_logo0 == null) {

				i_logo0 = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.logo0);
				i_logo1 = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.logo1);
				i_logo2 = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.title_00);
				i_loadtxt = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.m_ui_50);
				i_load[0] = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.m_ui_51);
				i_load[1] = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.m_ui_52);
				i_load[2] = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.m_ui_53);
				i_load[3] = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.m_ui_54);
				First = false;
				logoFrame = 0;
				state = LOGO;
			}

			// A first start always enters the logo sequence, even when the bitmaps were already
			// loaded.
			state = LOGO;
		}
		super.surfaceCreated(holder);
	}

	void JniLoadImage(int index) {
		LoadImage(index);
	}

	void ImgIndexMake(int src) {

		LoadIndex(src, imgCount);
		imgCount++;
	}

	/**
	 * Numbers image slots in call order, taking each group from consecutive ids that start at its
	 * first drawable. The groups hold 2, 26, 62, 37, 98, 126, 7, 100, 220 and 489 entries, 1167 in
	 * all, within the 1500-entry table.
	 */
	void ImgIndexMaking() {
		int i = 0;
		int j = 0;
		imgCount = 0;

		for (i = 0; i <= 1; i++) {
			ImgIndexMake(R.drawable.title_00 + i);
		}

		for (i = 0; i <= 25; i++) {
			ImgIndexMake(R.drawable.main_00 + i);
		}

		for (i = 0; i <= 61; i++) {
			ImgIndexMake(R.drawable.m_ui_00 + i);
		}

		for (i = 0; i <= 36; i++) {
			ImgIndexMake(R.drawable.button_00 + i);
		}

		for (i = 0; i <= 97; i++) {
			ImgIndexMake(R.drawable.shop_000 + i);
		}

		for (i = 0; i <= 125; i++) {
			ImgIndexMake(R.drawable.block_000 + i);
		}

		// 1 + (13 - 8) is 6, so this group takes seven ids, g_bg00 to g_bg00 + 6.
		for (i = 0; i <= (1 + (13 - 8)); i++) {
			ImgIndexMake(R.drawable.g_bg00 + i);
		}

		for (j = 0; j <= 9; j++) {
			for (i = 0; i <= 9; i++) {
				ImgIndexMake(R.drawable.num00_0 + i + j * 10);
			}
		}

		for (j = 0; j <= 19; j++) {
			for (i = 0; i <= 10; i++) {
				ImgIndexMake(R.drawable.diff_00_00 + i + j * 11);
			}
		}

		for (i = 0; i <= 488; i++) {
			ImgIndexMake(R.drawable.g_ui000 + i);
		}
	}

	/**
	 * The index table must be filled before nativeInit, which receives the saved data from
	 * LoadData.
	 */
	void init() {
		ImgIndexMaking();
		nativeInit(LoadData());
	}

	protected AudioClip getAudioClip(int resID) {
		return new AudioClip(mContext, resID);
	}

	/**
	 * The same index is ignored until frameSound changes. Negative stops clips 0 to 7; 100 to 107
	 * select clip index - 100, stop the others and create it on first use; below 100 plays a
	 * SoundPool effect, valid from frame 41 of the logo.
	 */
	void MPlay(int index) {

		if (frameSound != index) {
			frameSound = index;
			if (index < 0) {
				for (int i = 0; i < 8; i++) {

					if (mp[i] != null)
						mp[i].stop();

				}

			} else {
				if (index >= 100) {
					for (int i = 0; i < 8; i++) {
						if (mp[i] != null) {
							if (index - 100 == i) {

							} else {
								mp[i].stop();
							}
						}
					}

					if (mp[index - 100] == null) {
						mp[index - 100] = getAudioClip(R.raw.s_00 + index
								- 100);
					}

					// Clip 0 (index 100) plays once; clips 1 to 7 loop.
					if (index == 100) {
						mp[index - 100].play(false);
					} else {
						mp[index - 100].play(true);
					}
				} else {
					// Plays the effect at full volume with no loop; sound_beep holds load ids only
					// for 0 to 21.
					sound_pool.play(sound_beep[index], 1, 1, 0, 0, 1);
				}
			}
		}

	}

	void VibPlay() {
		Vibrator vibrator;
		vibrator = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(300);
	}

	@Override
	void paint() {
		// Logo timeline at 75 ms per frame: frames 0 to 9 fade in logo0, 10 to 19 hold it, 20 to
		// 29 fade in logo1, and 30 to 39 hold it. From 40 on, the title is shown with a four-image
		// loading spinner. Frame 43 frees these bitmaps and switches to PLAYING.
		if (state == LOGO) {
			Paint paint = new Paint();
			paint.setAlpha(255);
			paint.setColor(Color.WHITE);

			buffCanvas.drawRect(0, 0, width, height, paint);
			if (logoFrame < 10) {
				// Alpha rises in tenths; frame 5 gives 5 * 255 / 10 = 127.
				paint.setAlpha(logoFrame * 255 / 10);
				buffCanvas.drawBitmap(i_logo0, width / 2 - i_logo0.getWidth()
						/ 2, height / 2 - i_logo0.getHeight() / 2, paint);
			} else if (logoFrame < 20) {
				buffCanvas.drawBitmap(i_logo0, width / 2 - i_logo0.getWidth()
						/ 2, height / 2 - i_logo0.getHeight() / 2, paint);
			} else if (logoFrame < 30) {
				paint.setAlpha((logoFrame - 20) * 255 / 10);
				buffCanvas.drawBitmap(i_logo1, width / 2 - i_logo1.getWidth()
						/ 2, height / 2 - i_logo1.getHeight() / 2, paint);
			} else if (logoFrame < 40) {
				buffCanvas.drawBitmap(i_logo1, width / 2 - i_logo1.getWidth()
						/ 2, height / 2 - i_logo1.getHeight() / 2, paint);
			} else {
				// The resume path from state 3 loads only logo0 and logo1, so the title and
				// loading images are decoded here at frame 40.
				if (i_logo2 == null && logoFrame == 40) {
					i_logo2 = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.title_00);
					i_loadtxt = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.m_ui_50);
					i_load[0] = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.m_ui_51);
					i_load[1] = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.m_ui_52);
					i_load[2] = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.m_ui_53);
					i_load[3] = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.m_ui_54);

				}

				buffCanvas.drawBitmap(i_logo2, 0, 0, null);
				buffCanvas.drawBitmap(i_loadtxt, 182, 286, null);
				// logoFrame % 4 cycles the spinner image, centered on point (281, 297).
				buffCanvas.drawBitmap(i_load[logoFrame % 4], 281
						- i_load[logoFrame % 4].getWidth() / 2, 297
						- i_load[logoFrame % 4].getHeight() / 2, null);

				if (logoFrame == 40) {
					init();
				} else if (logoFrame == 41) {
					// 22 streams for the 22 effects loaded from beep_00 onward.
					// A replayed logo frees the pool it made before.
					if (sound_pool != null)
						sound_pool.release();
					sound_pool = new SoundPool(22, AudioManager.STREAM_MUSIC, 0);

					for (int i = 0; i <= 21; i++) {
						sound_beep[i] = sound_pool.load(mContext,
								R.raw.beep_00 + i, 1);
						sound_pool.setVolume(sound_beep[i], 1.0f, 1.0f);
					}

				}

				else if (logoFrame == 42) {
				} else {
					// Reached from frame 43 on, which frees all the logo and loading bitmaps and
					// leaves the logo state.
					i_logo0.recycle();
					i_logo1.recycle();
					i_logo2.recycle();
					i_load[0].recycle();
					i_load[1].recycle();
					i_load[2].recycle();
					i_load[3].recycle();
					i_loadtxt.recycle();
					i_logo0 = null;
					i_logo1 = null;
					i_logo2 = null;
					i_load[0] = null;
					i_load[1] = null;
					i_load[2] = null;
					i_load[3] = null;
					i_loadtxt = null;
					System.gc();
					state = PLAYING;

				}
			}
			logoFrame++;
		} else if (state == 3) {
			boolean bScreenLock = keyguardManager
					.inKeyguardRestrictedInputMode();
			if (bScreenLock == true) {

			} else {
				if (nativeResumeApp()) {
					i_logo0 = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.logo0);
					i_logo1 = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.logo1);
					First = false;
					logoFrame = 0;
					state = LOGO;
				} else {
					state = PLAYING;
				}
			}

			buffCanvas.drawARGB(255, 0, 0, 0);
		} else {

			boolean bScreenLock = keyguardManager
					.inKeyguardRestrictedInputMode();
			if (bScreenLock == true) {
				state = 3;
				MPlay(STOP);
			} else {

				try {
					// Clearing this each frame lets MPlay replay an index from an earlier frame;
					// only repeats within one frame are skipped.
					frameSound = -1;

					paintC(pixels);
					buff.setPixels(pixels, 0, width, 0, 0, width, height);

					if (RankNet) {
						RankFrame++;
						GetRankC(newClient.rank);
						// Ranking succeeds once native code leaves a positive rank[0] while
						// complete_parsing is false; the client socket is then closed.
						if (newClient.rank[0] > 0 && !newClient.complete_parsing) {
							RankNet = false;
							newClient.complete_parsing = false;
							newClient.socket.close();
							newClient = null;
						}

						// After 100 frames (about 7.5 s), a rank array with -1 in slot 0 tells
						// native code that the ranking failed.
						if (RankFrame > 100) {
							int[] temp = new int[400];
							temp[0] = -1;
							GetRankC(temp);
							RankNet = false;
							newClient.complete_parsing = false;
							if (newClient.socket != null)
								newClient.socket.close();
							newClient = null;
						}
					}
					if (buying) {
						buyFrame++;
						// A result of 1 or 0 is passed on once and ends polling; any other value
						// is passed each frame while polling continues.
						if (act.chage_result == 1) {
							GetBuyC(act.chage_result);
							buying = false;
						} else if (act.chage_result == 0) {

							buying = false;
							GetBuyC(act.chage_result);

						} else {
							GetBuyC(act.chage_result);
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		MPlay(STOP);
		super.surfaceDestroyed(holder);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("tag", "Touch");
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP) {
			if (state == LOGO) {

			} else if (state == PLAYING) {
				int x = (int) (event.getX());
				int y = (int) (event.getY());
				// Maps screen coordinates into the 480x800 buffer. On a 720-pixel-wide display, x
				// = 360 becomes 480 * 360 / 720 = 240; y is scaled against the display height
				// minus 72.
				x = buff.getWidth() * x / display.getWidth();
				y = buff.getHeight() * y / (display.getHeight() - 72);

				nativeTouch(x, y, event.getAction());

			}
		}
		return true;
	}

	/**
	 * Stops the frame loop, frees sounds and native images, and closes the activity. endKeyProcess
	 * makes the next key press repeat this teardown in onKeyDown.
	 */
	void GameOut() {
		keyguardManager = null;
		endKeyProcess = true;
		mRunable = false;
		sound_pool.release();
		for (int i = 0; i < 8; i++) {
			if (mp[i] != null) {
				mp[i].stop();
				mp[i].release();
			}
		}
		ImgNull();
		System.gc();
		act.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key in state 100 returns to PLAYING and is consumed.
		if (state == 100) {
			state = PLAYING;
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			if (endKeyProcess) {
				First = true;
				mRunable = false;

				sound_pool.release();
				for (int i = 0; i < 8; i++) {
					if (mp[i] != null) {
						mp[i].stop();
						mp[i].release();
					}
				}
				ImgNull();
				System.gc();

				act.finish();

				return false;
			} else {

				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back is consumed during the logo or when nativePress returns 0. Otherwise
					// native images are freed and false passes the key on to the system.
					if (state == LOGO || nativePress(keyCode) == 0) {
						return true;
					} else {

						First = true;
						ImgNull();
						return false;
					}

				default:
					return false;
				}
			}

		}
		return false;
	}
}

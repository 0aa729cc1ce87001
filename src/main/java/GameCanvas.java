import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
//interface
	private boolean[]		keyStates = new boolean[11];
	public boolean[]		keys = new boolean[11];
	private Command			okCommand = null, 
							backCommand = null;
	
//Params
	private int leftHint = -1, backIndex = -1;	
	private int menuColumns = 3, menuRows = 4;
	
	private Command 		cmdOk;		private Command 		cmdBack;
	private Command 		cmdExit;	private Command			cmdPlay;
	private Command			cmdExit2;	private Command			cmdOk2;
	private Command			cmdCancel;	private Command			cmdMenu;
	private Command			cmdRetry;	private Command			cmdSound;
	private Command			cmdMenu2;
/////////////////////////////////////////////////////////////////////////////////////////////
	private static int			frameCounter = 0;
	
	private boolean			option1Enabled;
	private boolean			option2Enabled;
	
	private int				musicOn;
	private int				helpShown;
	
	private boolean			needsRedraw;
	private Font			font;
	
/////////////////////////////////////////////////////////////////////////////
	public int[]			barColors;
	public byte[]				barValues;
	
 	public short[]			arcValues;
	public int[] 			tileX;
	public int[] 			tileY;
	public int[]	 		tileWidths;
	public int[]			angleTable;
	
	
	private byte[]				levelTypes;
	public static Random		random = new Random();
	
	private boolean			levelLoaded;
	private boolean			gameOver;
	
	private int				introTimer;
	private int				loadProgress;
	private Image[]			menuImages;
	private Image[]			holeImages;
	private Image[]			puttImages;
	private int				frameTicks;
	private int				curRow, animDelay;
	private boolean			inputLocked;
	private boolean			initialized;
	private int				frameTime;
	private long			lastTime;
	private int				cursorRow, cursorCol;
	private int				frameCounter2;
	private int				offsetY;
	private Button 			loader;
	private Button			staffSprite;
	private Button 			ballSprite;
	private Button 			holeSprite;
	private Button 			flagSprite;
	private Button 			ballHitSprite;
	private Button 			puttSprite;
	private Button 			cupSprite;
	private Button 			courseSprite;
	private Button 			hudSprite;
	private Button 			arrowSprite;
	private Button 			rightButton;
	private Button 			menuSprite;
	public App app;
	public Object syncLock;
	private int				ballX, ballY, ballZ;
	private int				levelCount;
	private int				level;
	private int				levelStep;
	private int				holeIndex;
	private int				scrollPos;
	private int[]			cardStats;
	private int				stepCount, turnCount;
	private int				clubIndex;
	private int				powerLevel;
	private int				aimAngle, aimDirX, aimDirY;
	private int				cursorY;	
	private int				parScore, totalScore;
	private int				courseSeed;
	private int				fadeAlpha;
	private int				pauseTimer;
	private int				fadeTimer;
	private int				shakeX, shakeY;
	private int				speedX, speedY;	
	private int				gravity;
	private int				activeCount;
	private int				activeIndex;
	private int				keyDelay;
	private int				bestScore;
	private int				flagD2;
	private int[]			drawX, drawY;
	
	private int[]			ballXs, ballYs;
	private int[]			cupXs, cupYs;
	private int[]			cardOwnerCost, bestPerHole;
	private int[]			spinA, rankList, cardSlot, spinD;
	private int[]			cardKind, cardType;
	private int[]			bumperHits, cardCount;
	private int 			cost;
	private Image[]			frameImages;
	private Graphics[]		frameGraphics;
	private Image[]			cardImages;
	private Graphics[]		textGraphics;
	private Image			blankCardImage;
	private Image			highlightCardImage;
	private Image			ballImage;
	private Image			badgeImage;
	private Image			hudImage;
	private Image			scrollUpImage;
	private Image			cursorImage;
	private int				hudValueA, hudValueB;
	private int				bestLevel;
	private int				bestCourse;
	private int				hudFrame;
	private int				hudX;
	private int				menuIndex, menuCount, menuTop;
	private int				menuWidth;
	private int				selectedOption;
	private int				animTick;
	private int				scrollOffset;
	private int				clipX, clipY, clipW, clipH;
	private int				stepLimit;
	private int				curBarValue;
	private int				holeCount;
	private int				holeWidth;
	private int				holeHeight;
	private int				courseWidth;
	private int				courseHeight;
	private int				playerX;
	private int				mapOffset;
	private boolean			hasSaved;
	private int				activeSlot;
	private int				deltaX;
	private int				bounceCount;
	private int				moveSpeed;
	private int				effectVolume;
	private int				loadCount;
	private int				pathX;
	private int				ballsLeft;
	private boolean			flag;
	private short			checksum;
	private int				repeatCount;
	private int				lastMove;
	private int				barPos;
	private int				barPosAlt;
	private int				barStep;
	private int				currentLevel;
	private int				boardState;
	private boolean			enabled;
	private boolean			isMuted;
	private int				barMax;
	private int				barTarget;
	private int				barMin;
	private int				barClamp;
	private byte			charset;
	private short			slopeA;
	private short			slopeB;
	private short			slopeC;
	private short			flags;
	private int				rowStride;
	
	private byte[] 				packedLevel;
	private byte[] 				edgeBuf;
	private byte[] 				edgeData;
	private int					bufSize;
	private int[]				rowOffsets2;
	private int					mapHeight;
	private int[]				colOffsets;
	private short[]				spanLengths;
	private short[][]			mapLayers;
	private short[][]			collisionLayers;
	private int					mapCols;
	private int					baseX;
	private int					extraX;
	private int					frameSteps;
	private Image[]				digitImages;
	private int					digitCount;
	private int					digitSpacing;
	private int					digitBase;
	private Image				animFrame;
	private int					levelIndex;
	private int					labelX, labelY, labelIndex;
	private byte[]				levelData;
	private byte[]				saveData;
	private String[][]			localizedStrings;
	public static int[]				keyMap;
	public static String[]			menuItems;
	/**
	 * The order here matches the rows of localizedStrings, and each code names the resource
	 * "/<code>_str.txt".
	 */
	public static String[]			languageCodes = { "en", "fr", "it", "de", "es" };
	public short					difficulty;
	
	private boolean			localeChanged;
	public short					languageIndex;
	private static int		lineHeight;
	public static boolean			hasLevelData;
	private byte[]				tempData;
	private RecordStore		recordStore;
	public boolean				saveErrorShown;
	private Display			display;
	private Alert			errorAlert;
	private boolean			finished;
	public static Player			currentPlayer = null;
	public static String[]			soundNames = { "splash", "inthecup", "putt", "ballhit", "title" };
	public static byte				currentSound = -1;
	public int					playingSound;
	public boolean				loopSound;
	private String[]			levelNames;
	public int					hiScore;
	public int					combo;
	public int					maxCombo;
	public int					timeLeft;
	public int					timeLimit;
	public int					livesLeft;
	private int					attempts;
	private int					doneFlag;
	private int					lateralLimit;
	private int					lateral;
	private int					moveCmd;
	public int					playerPoints;
	public int					bonusPoints;
	private int					pulseStep;
	private int					pulseDelay;
	public int					comboBonus;
	public int					missCount;
	public int					hitCount;
	public int					chipCount;
	
	public int					ammo;
	public int					health;
	public int					armor;
	public int					shield;
	public int					energy;
	public int					coins;
	
	
	private int		busyTimer;
	private int		cameraY;
	private int		rowHeight;
	private int		selectedRow;
	private int		entityCount;
	private int		entityIndex;
	private int		entityMax;
	private int		listMode;
	private int		clipCount;
	
	private static final int[] spanSteps = { 0, 8, 9, 12, 14, 17, 20, 25, 28, 90, 100, 110 };
	private static final int[] spanWeights = { 8, 1, 3, 2, 3, 3, 5, 2, 3, 1, 1, 1};
	public int					stepCount2;
	public int					maxSteps;
	public int					musicTrack;
	public String				bodyText;
	public int					pageNumber;
	public int					lineCount;
	public int					scrollOffset2;
	public int					maxScroll;
	public int					focusIndex;
	public int[]				lineOffsets;
	public int					savedRow;
	public int					savedCol;
	public int					bestTimeA;
	public int					bestTimeB;
	public int					bestTimeC;
	public int					bestTimeD;
	
	static
	{
		// Not referenced anywhere
		byte[] headerBytes = {1, 32, 56, -1, -1, 0, -73, -39, 92, -65};
		byte[] headerBytesAlt = {1, 32, 56, -52, -52, -52, -9, 77, -20, -35};
	}

	public final void loadLanguageStrings()
	{
		// font must be set before this call.
		lineHeight = font.getHeight();		
		int lastChar = 0;
		
		final StringBuffer currentString = new StringBuffer( );
		// The last row, index languageCodes.length, holds the strings from lang_str.txt. Each row
		// has room for 83 lines. A longer file throws inside the try block, and the exception is
		// printed so the other languages still load.
		localizedStrings = new String[languageCodes.length + 1][ 83 ];
		for ( int lang = 0; lang < languageCodes.length + 1; lang++ )
		{
			InputStream source = null;
			
			try
			{
				if ( lang == languageCodes.length )
					source = "".getClass().getResourceAsStream( "/lang_str.txt" );
				else
					source = "".getClass().getResourceAsStream( "/" +  languageCodes[ lang ]  + "_str.txt" );
				
				int stringIndex = 0;
				lastChar = 0;
				currentString.setLength( 0 );
				
				if ( source != null )
				{
					while ( lastChar != -1 )
					{
						// Each byte becomes one char, so the files are read as single-byte text.
						lastChar = source.read(); 
						if ( lastChar == -1 ) 
						{
							// A final line with no terminator is kept only when it is not empty.
							if ( currentString.length() != 0 )
								localizedStrings[ lang ][ stringIndex++ ] = currentString.toString();
						}
						else if ( lastChar == '\r' ) 
						{
							localizedStrings[ lang ][ stringIndex++ ] = currentString.toString();
							currentString.setLength( 0 );
						}
						else if ( lastChar != '\n' ) // Ignora \n
							currentString.append( ( char ) lastChar );
					}
				}
				if ( source != null ) source.close();
			}
			catch ( Exception e ) 
			{
				e.printStackTrace();
			}
		}

		keyMap = new int[]{ 42, 43, 44, 51, 45, 46, 41, 68, 50, 52, 53, 54, 53, 54, 55, 56, 81, 47, 48, 49, 57, 58, 55, 46, 59, 0, 1, -1, 60, 61, 62 };
		// The menu labels are the first five strings of the language-neutral file.
		menuItems = new String[]{ localizedStrings[ languageCodes.length ][ 0 ], localizedStrings[ languageCodes.length ][ 1 ], localizedStrings[ languageCodes.length ][ 2 ], localizedStrings[ languageCodes.length ][ 3 ], localizedStrings[ languageCodes.length ][ 4 ] };
	}
		
	private void packLevelState()
	{
		// Every field is masked to 7 bits, so each stored value is in 0..127 and higher bits are
		// lost. The marker byte 0 is not set here.
		saveData[43] = (byte) (bestCourse & 0x7F);
		saveData[44] = (byte) (bestLevel & 0x7F);
		hasLevelData = false;
		saveData[1] = (byte) (levelStep & 0x7F);		
		saveData[2] = (byte) (level & 0x7F);
		
		// Coordinates are split into quotient and remainder by 32 so that each part fits the 7-bit
		// mask. For example, 1000 is stored as 31 and 8. The largest value that round-trips is
		// 127*32+31 = 4095.
		saveData[3] = (byte) (ballXs[0] / 32 & 0x7F);
		saveData[41] = (byte) (ballXs[0] % 32 & 0x7F);
		saveData[4] = (byte) (ballYs[0] / 32 & 0x7F);
		saveData[5] = (byte) (ballYs[0] % 32 & 0x7F);
		saveData[6] = (byte) (cardOwnerCost[0] & 0x7F);
		saveData[7] = (byte) (spinA[0] & 0x7F);
		saveData[8] = (byte) (rankList[0] & 0x7F);
		saveData[9] = (byte) (cardSlot[0] & 0x7F);
		saveData[10] = (byte) (spinD[0] & 0x7F);
		saveData[11] = (byte) (cardKind[0] & 0x7F);
		saveData[12] = (byte) (bumperHits[0] & 0x7F);
		saveData[13] = (byte) (musicOn & 0x7F);
		saveData[14] = (byte) (levelCount & 0x7F);
		saveData[15] = (byte) (ballXs[1] / 32 & 0x7F);
		saveData[42] = (byte) (ballXs[1] % 32 & 0x7F);
		saveData[16] = (byte) (ballYs[1] / 32 & 0x7F);
		saveData[17] = (byte) (ballYs[1] % 32 & 0x7F);
		saveData[18] = (byte) (cardOwnerCost[1] & 0x7F);
		saveData[19] = (byte) (spinA[1] & 0x7F);
		saveData[20] = (byte) (rankList[1] & 0x7F);
		saveData[21] = (byte) (cardSlot[1] & 0x7F);
		saveData[22] = (byte) (spinD[1] & 0x7F);
		saveData[23] = (byte) (cardKind[1] & 0x7F);
		saveData[24] = (byte) (bumperHits[1] & 0x7F);
		saveData[25] = (byte) (activeCount & 0x7F);
		saveData[26] = (byte) (holeCount & 0x7F);
		int rs;
		// Negative times are shifted by 5000 and then split into base-64 digits. For example, -30
		// becomes 4970, stored as 77 and 42 (77*64+42 = 4970). Loading subtracts 5000 from
		// anything above 2000, so only values from -2999 to 2000 survive a save and load
		// unchanged.
		rs = (rs = bestTimeA) < 0 ? rs + 5000 : rs;
		saveData[27] = (byte) (rs / 64 & 0x7F);
		saveData[28] = (byte) (rs % 64 & 0x7F);
		
		rs = (rs = bestTimeB) < 0 ? rs + 5000 : rs;
		saveData[29] = (byte) (rs / 64 & 0x7F);
		saveData[30] = (byte) (rs % 64 & 0x7F);
		
		rs = (rs = bestTimeC) < 0 ? rs + 5000 : rs;
		saveData[31] = (byte) (rs / 64 & 0x7F);
		saveData[32] = (byte) (rs % 64 & 0x7F);
		
		rs = (rs = bestTimeD) < 0 ? rs + 5000 : rs;
		saveData[33] = (byte) (rs / 64 & 0x7F);
		saveData[34] = (byte) (rs % 64 & 0x7F);
		
		
		saveData[36] = (byte) (bestScore & 0x7F);
		// Also written to the header slot 144, so that a later loadHeader or packHeader sees the
		// same value.
		saveData[144] = saveData[37] = (byte) (musicTrack & 0x7F);
		saveData[38] = (byte) (cardCount[0] & 0x7F);
		saveData[39] = (byte) (cardCount[1] & 0x7F);
		
		saveData[143] = (byte) (helpShown & 0x7F); 
		saveData[140] = (byte) (musicOn & 0x7F);
		
		saveRecord( 0 );
	}
	
	private void packHeader()
	{
		// 0x5F marks a full saved game and 0x33 marks settings only. An existing 0x5F is kept so
		// that saving settings does not hide a saved game from loadLevelState.
		if ( saveData[0] != (byte) 0x5F ) 
			saveData[0] = (byte) 0x33;
		saveData[140] = (byte) (musicOn & 0x7F);
		saveData[141] = (byte) (levelCount & 0x7F);
		saveData[142] = (byte) difficulty;
		saveData[143] = (byte) (helpShown & 0x7F); 
		saveData[144] = (byte) (musicTrack & 0x7F);
		saveRecord( 0 );
	}

	public final char[] readTextResource( final String resource, final int strings, final int chars ) throws IOException
	{
		char buffer;
		InputStream stream;
		if ( ( stream = ( ( this ).getClass().getResourceAsStream( resource ) ) ) == null )
			throw new IOException();

		final char[] tempString = new char[1800];
		// Skips two '~'-delimited fields for each step, that is 2*chars fields, before reaching
		// the wanted entry.
		for ( int i = 0; i < chars; i++ )
		{
			// Salta due campi delimitati da '~'
			while ( ( buffer = ( char ) ((stream).read()) ) != '~' ){}; 
			
			while ( ( buffer = ( char ) ((stream).read()) ) != '~' ){}; 
		}

		// Salta fino al prossimo '~'
		while ( ( buffer = ( char ) ((stream).read()) ) != '~' ){}; 

		// Estrai il body dal resource
		int index = 0;
		// The body is stored in a 1800-char buffer, so it can hold at most 1799 characters plus
		// the terminating 0.
		while ( ( buffer = (char) ((stream).read()) ) != '~' )
		{
			tempString[ index++ ] = buffer;
		}

		tempString[ index++ ] = 0;
		
		// Sostituisci i caratteri nel body
		for ( int i = 0; i < index; i++ )
		{
			// A backslash followed by 'n' becomes CR LF in place, so the length stays the same.
			if ( tempString[ i ] == '\\' ) // check for 'backslash'
			{
				if ( tempString[ i + 1 ] == 'n' ) // check for 'n'
				{
					tempString[ i ] = '\r'; 
					tempString[ i + 1 ] = '\n';
				}
			}
		}
		
		// Estrai il contenuto del body
		final char[] stringBody = new char[ index ];
		// The returned array includes the trailing 0 written above.
		for ( int i = 0; i < index; i++ )
		{
			stringBody[ i ] = tempString[ i ];
		}
		return stringBody;
	}
	
	private void loadHeader()
	{
		this.loadRecord( 0x1 );
		// Both markers are accepted here, because the header is valid for a settings-only save and
		// for a full save.
		if ( ( saveData[ 0 ] == (byte) 0x5F ) || ( saveData[ 0 ] == (byte) 0x33 ) ) 
		{
			this.musicOn = saveData[ 140 ];
			if ( this.musicOn != 0 && this.musicOn != 1 ) 
			{
				this.musicOn = saveData[ 140 ] = 0;
			}
			
			levelCount = saveData[141];
			// Any count other than 4, 9 or 18 is replaced with 18, and the saved byte is corrected
			// as well.
			if( levelCount != 4 && levelCount != 9 && levelCount != 18)
				levelCount = saveData[141] = 18;
			
			difficulty = saveData[142];
			// Only values of 5 or more are reset; negative bytes pass through unchanged.
			if ( difficulty >= 5 ) difficulty = -1; 
			
			helpShown = saveData[143];
			if ( helpShown != 0 && helpShown != 1 ) 
			{
				helpShown = saveData[143] = 0;
			}			
		}
		charset = 0;
	}

	private void loadLevelState()
	{
		loadRecord( 0 );
		// Only a full save (marker 0x5F) restores game state.
		if ( saveData[ 0 ] == (byte) 0x5F ) 
		{
			int nullPlayers = 0;
			bestCourse = saveData[ 43 ];
			bestLevel = saveData[ 44 ];
			
			hasLevelData = true;

			cardKind[0] = saveData[11];
			cardKind[1] = saveData[23];
			activeCount = saveData[25];			
			if ( activeCount == 1 && cardKind[0] == 6 || activeCount == 2 && cardKind[0] == 6 && cardKind[1] == 6 )
				nullPlayers++;
			if ( activeCount == 1 && cardOwnerCost[0] >= cost || activeCount == 2 && cardOwnerCost[0] >= cost && cardOwnerCost[1] >= cost )
				nullPlayers++;

			bumperHits[0] = saveData[12];
			bumperHits[1] = saveData[24];

			loadAnimFrame(0);
			
			levelStep = saveData[1];
			level = saveData[2]; 
			
			// The decrement and the restored ball positions, costs and hole count all apply only
			// when neither of the two conditions above matched.
			if (nullPlayers == 0)
				level--; 
			
			advanceLevel( 0x1 );
			
			// cardKind is read from the record again after advanceLevel, so the saved values are
			// the ones kept.
			if ( nullPlayers == 0 )
			{
				cardKind[0] = saveData[11];
				cardKind[1] = saveData[23];

				ballXs[0] = ( int ) saveData[3] * 32 +  saveData[41];
				ballYs[0] = ( int ) saveData[4] * 32 +  saveData[5];
				cardOwnerCost[0] = saveData[6];
				
			}
			
			spinA[0] = saveData[7];
			rankList[0] = saveData[8];
			cardSlot[0] = saveData[9];
			spinD[0] = saveData[10];			
			levelCount = saveData[14];
			
			if ( nullPlayers == 0 )
			{
				ballXs[1] = ( int ) saveData[15] * 32 +  saveData[42];
				ballYs[1] = ( int ) saveData[16] * 32 +  saveData[17];
				cardOwnerCost[1] = saveData[18];
			}
			
			spinA[1] = saveData[19];
			rankList[1] = saveData[20];
			cardSlot[1] = saveData[21];
			spinD[1] = saveData[22];
			
			if ( nullPlayers == 0 )
				holeCount = saveData[26];
			
			int rs;
			// Times are decoded only when holeCount > 1. When nullPlayers is nonzero, holeCount
			// keeps its value from before this call.
			if ( holeCount > 1 )
			{
				rs = ( int ) ( saveData[27] * 64 ) + saveData[28];
				bestTimeA = rs > 2000 ? rs - 5000 : rs;
				
				rs = ( int ) ( saveData[29] * 64 ) + saveData[30];
				bestTimeB = rs > 2000 ? rs - 5000 : rs;
				
				rs = ( int ) ( saveData[31] * 64 ) + saveData[32];
				bestTimeC = rs > 2000 ? rs - 5000 : rs;
				
				rs = ( int ) ( saveData[33] * 64 ) + saveData[34];
				bestTimeD = rs > 2000 ? rs - 5000 : rs;
				
				updateCamera(1, holeCount);
			}
			else
				chooseActive();
			bestScore = saveData[36];
			
			musicTrack = saveData[37];
						
			cardCount[0] = saveData[38];
			cardCount[1] = saveData[39];
			
			helpShown = saveData[143];
			
			musicOn = saveData[140]; 
		}		
	}

	private int nextRandomValue()
	{
		// The result is always in 0..32767.
		return random.nextInt() & 0x7FFF;
	}

	private void loadRecord( final int mode )
	{
		// After the first storage error, every later load and save is skipped, so the alert is
		// shown at most once.
		if ( this.saveErrorShown ) return; 
		int m = 0;
		int et = 0;
		
		try
		{
			if ( mode < 0x2 ) this.recordStore = RecordStore.openRecordStore( "gamepars5", true );
			m = 0x1;
			
			if ( this.recordStore.getNumRecords() != 0 )
			{
				m = 0x2;
				this.tempData = this.recordStore.getRecord( 1 );
				
				int ss = 1;
				int se = 139; // game state
				
				// Mode 0 copies the game-state bytes 1..138, and mode 1 copies the header bytes
				// 140..145. Byte 0 (the marker) is copied in both modes.
				if ( mode == 1 ){ ss = 140; se = 146; } // header
				
				if ( mode < 2 ) 
				{
					saveData[0] = tempData[0];
					
					for ( int i = ss; i < se; i++ ) 
					{
						saveData[i] = tempData[i];
					}
				}
			}
			else
			{
				// An empty store clears the marker, so neither the 0x5F nor the 0x33 check passes
				// afterwards.
				saveData[0] = 0;
			}
			
			m = 5;
			this.recordStore.closeRecordStore();
		}
		catch ( RecordStoreFullException rse ) 
		{
			et = 2; 
		}
		catch ( RecordStoreException rse )
		{
			et = 1;
		}
		finally
		{
			// m records how far the try block got. Only states 1 and 2 (store opened but not yet
			// closed) need closing here. At 0 nothing was opened, and at 5 the store is already
			// closed.
			if ( m != 0 && m != 5 )
			{ 
				try{ this.recordStore.closeRecordStore(); } catch ( RecordStoreException rse1 ){ }
			}
		}
		
		if ( et != 0 ) showSaveError( et );
	}
	
	private void saveRecord( final int mode )
	{
		if ( this.saveErrorShown ) return; 
		
		int m = 0; 
		int et = 0;
		
		// Copia i dati da salvare
		for ( int i = 0; i < 150; i++ ) 
		{ 
			tempData[i] = saveData[i]; 
		}
		
		try 
		{ 
			m = 0;
			
			// Only mode 0 opens the store and writes the record. Record 1 is created on first save
			// and overwritten after that.
			if ( mode == 0 ) this.recordStore = RecordStore.openRecordStore("gamepars5", true);
			
			m = 1;
			if ( this.recordStore.getNumRecords() == 0 )
			{
				m = 3;
				if ( mode == 0 ) this.recordStore.addRecord(tempData, 0, tempData.length);
			}
			else
			{
				m = 4;
				if ( mode == 0 ) this.recordStore.setRecord(1, tempData, 0, tempData.length);
			}
			
			m = 5;
			this.recordStore.closeRecordStore();
		}
		catch ( RecordStoreFullException rse )
		{
			et = 2; 
		}
		catch ( RecordStoreException rse ) 
		{ 
			et = 1; 
		} 
		finally
		{ 
			// Same progress rule as loadRecord: close only when the store was opened in this call
			// and the normal close was not reached.
			if ( m != 0 && m != 5 ) 
			{ 
				try{ this.recordStore.closeRecordStore(); }
				catch ( RecordStoreException rse1 ) { } 
			}
		}
		if ( et != 0 ) { showSaveError( et ); }
	}
	
	private void showSaveError( final int error )
	{
		this.saveErrorShown = true;
		// Error code 1 reads "Error"; any other code reads "Full".
		final String errorText = ((error == 0x1) ? "Error" : "Full");

		this.errorAlert = new Alert( "Save Error", errorText, null, AlertType.ERROR );
		this.errorAlert.setTimeout( Alert.FOREVER );
		this.display.setCurrent( this.errorAlert );
		
		// Blocks the calling thread while the alert stays up.
		waitFor(Integer.MAX_VALUE);

		this.errorAlert = null;
	}

}

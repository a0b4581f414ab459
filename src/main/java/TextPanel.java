/*
 * A full-screen scrolling panel of centred entries. addText stores word-wrapped string arrays and
 * addItem stores sprite sheets; both grow contentHeight. layout must run after the entries are
 * added: it sizes the view, picks the starting offset and sets ready, and until then paint draws
 * only the black background while scrolling and keys are ignored. scroll is called repeatedly. It
 * applies scrollVelocity, then speeds it up or slows it down according to flags that keyPressed
 * and keyReleased set. paint also draws a scroll bar and the soft-key buttons chosen by selected,
 * whose presses go to Game.dialog or playerData.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextPanel {
   private Vector lines;
   /**
    * Starts at a 4-pixel top margin, and each entry adds its height plus 4 pixels of spacing.
    */
   private int contentHeight;
   /**
    * Zero or negative when the content is taller than the view, ranging from viewHeight -
    * contentHeight up to 0. Otherwise it is a positive offset that centres the content.
    */
   private int scrollOffset = 0;
   private int viewHeight;
   /**
    * Chooses both the soft-key buttons drawn and what the soft keys do.
    */
   public int selected;
   public boolean ready = false;
   private int scrollBarTop;
   private int scrollBarHeight;
   /**
    * Pixels moved per scroll call, within -12..12; positive values move the content up.
    */
   private int scrollVelocity;
   private boolean scrollingUp;
   private boolean scrollingDown;

   public TextPanel() {
      this.lines = new Vector();
      this.contentHeight = 4;
      this.selected = -1;
   }

   public final void addItem(SpriteSheet sheet) {
      this.lines.addElement(sheet);
      this.contentHeight += sheet.frameHeight + 4;
   }

   // wraps the text into lines that fit the screen width
   public final void addText(String text) {
      int maxWidth = GameBootstrap.screenWidth - 8;
      String line = "";
      int lineWidth = 0;
      String word = "";
      int wordWidth = 0;
      int spaceWidth = GameBootstrap.uiFont.charWidth(' ');
      Vector wrapped = new Vector();
      // The appended terminator flushes the last word. A carriage return in the text forces a line
      // break, and newlines are dropped.
      String source = new StringBuffer().append(text).append('\r').toString();

      String[] result;
      for(int index = 0; index < source.length(); ++index) {
         char ch = source.charAt(index);
         if(ch == '\r') {
            // At a break, the pending word joins the line if it fits after a space; otherwise the
            // line and the word are emitted as separate rows.
            if(lineWidth + spaceWidth + wordWidth <= maxWidth) {
               if(lineWidth == 0) {
                  if(wordWidth == 0) {
                     // an empty line is kept unless it is the appended terminator
                     if(index != source.length() - 1) {
                        wrapped.addElement("");
                     }
                  } else {
                     wrapped.addElement(word);
                  }
               } else if(wordWidth == 0) {
                  wrapped.addElement(line);
               } else {
                  wrapped.addElement(new StringBuffer().append(line).append(" ").append(word).toString());
               }
            } else {
               if(lineWidth > 0) {
                  wrapped.addElement(line);
               }

               if(wordWidth > 0) {
                  wrapped.addElement(word);
               }
            }

            line = "";
            lineWidth = 0;
            word = "";
            wordWidth = 0;
         } else if(ch == ' ') {
            if(lineWidth + spaceWidth + wordWidth <= maxWidth) {
               if(lineWidth == 0) {
                  if(wordWidth == 0) {
                     line = " ";
                     lineWidth = spaceWidth;
                  } else {
                     line = word;
                     lineWidth = wordWidth;
                  }
               } else if(wordWidth == 0) {
                  line = new StringBuffer().append(line).append(" ").toString();
                  lineWidth += spaceWidth;
               } else {
                  line = new StringBuffer().append(line).append(" ").append(word).toString();
                  lineWidth += spaceWidth + wordWidth;
               }
            } else {
               if(lineWidth > 0) {
                  wrapped.addElement(line);
               }

               // Words are never split, so a single word wider than maxWidth keeps its full width
               // on its own row.
               line = word;
               lineWidth = wordWidth;
            }

            word = "";
            wordWidth = 0;
         } else if(ch != '\n') {
            word = new StringBuffer().append(word).append(ch).toString();
            wordWidth += GameBootstrap.uiFont.charWidth(ch);
         }
      }

      // Empty text still stores one empty row so the entry takes up a line of height.
      if(wrapped.size() != 0) {
         result = new String[wrapped.size()];

         for(int index = 0; index < wrapped.size(); ++index) {
            result[index] = (String)wrapped.elementAt(index);
         }
      } else {
         (result = new String[1])[0] = "";
      }

      this.lines.addElement(result);
      this.contentHeight += result.length * GameBootstrap.uiFont.getHeight() + 4;
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameBootstrap.screenWidth, GameBootstrap.screenHeight);
      if(this.lines != null && this.ready) {
         graphics.setClip(0, 1, GameBootstrap.screenWidth, this.viewHeight);
         graphics.setColor(16777215);
         graphics.setFont(GameBootstrap.uiFont);
         // Drawing starts below the 1-pixel clip top and the 4-pixel margin, shifted by the scroll
         // offset.
         int y = 1 + (4 + this.scrollOffset);

         for(int index = 0; index < this.lines.size(); ++index) {
            Object item;
            // An Image entry is drawn in its own branch; it is not a String[], so the later checks
            // skip it.
            if((item = this.lines.elementAt(index)) instanceof Image) {
               Image image = (Image)item;
               graphics.drawImage(image, (GameBootstrap.screenWidth - image.getWidth()) / 2, y, 0);
               y += image.getHeight() + 4;
            }

            if(item instanceof String[]) {
               String[] textLines = (String[])item;

               for(int lineIndex = 0; lineIndex < textLines.length; ++lineIndex) {
                  graphics.drawString(textLines[lineIndex], (GameBootstrap.screenWidth - GameBootstrap.uiFont.stringWidth(textLines[lineIndex])) / 2, y, 0);
                  y += GameBootstrap.uiFont.getHeight();
               }

               y += 4;
            } else if(item instanceof SpriteSheet) {
               SpriteSheet sheet;
               (sheet = (SpriteSheet)item).setPosition((GameBootstrap.screenWidth - sheet.frameWidth) / 2, y);
               sheet.transform = Sprite.TRANS_NONE;
               sheet.draw(graphics);
               y += sheet.frameHeight + 4;
            }
         }

         // A grey 2-pixel bar sits at the right edge. The clip is then reset so the buttons can be
         // drawn below the view.
         graphics.setColor(8421504);
         graphics.fillRect(GameBootstrap.screenWidth - 3, this.scrollBarTop, 2, this.scrollBarHeight);
         graphics.setClip(0, 0, GameBootstrap.screenWidth, GameBootstrap.screenHeight);
         // Selected 0 or 1 shows frame 0 at the right and frame 1 at the left. Selected 5 shows
         // frame 2 at the right and frame 1 at the left. Any other value shows one mirrored frame
         // 1 at the right.
         if(this.selected != 0 && this.selected != 1) {
            if(this.selected == 5) {
               // The button sheet is shared, so its transform is set before drawing to keep an
               // earlier mirror from carrying over.
               GameView.buttonSprites.transform = Sprite.TRANS_NONE;
               GameView.buttonSprites.frame = 2;
               GameView.buttonSprites.setPosition(GameBootstrap.screenWidth - 1 - GameView.buttonSprites.frameWidth, GameBootstrap.screenHeight - 1 - GameView.buttonSprites.frameHeight);
               GameView.buttonSprites.draw(graphics);
               GameView.buttonSprites.frame = 1;
               GameView.buttonSprites.setPosition(1, GameBootstrap.screenHeight - 1 - GameView.buttonSprites.frameHeight);
               GameView.buttonSprites.draw(graphics);
            } else {
               GameView.buttonSprites.frame = 1;
               GameView.buttonSprites.setPosition(GameBootstrap.screenWidth - 1 - GameView.buttonSprites.frameWidth, GameBootstrap.screenHeight - 1 - GameView.buttonSprites.frameHeight);
               GameView.buttonSprites.transform = Sprite.TRANS_MIRROR;
               GameView.buttonSprites.draw(graphics);
            }
         } else {
            GameView.buttonSprites.transform = Sprite.TRANS_NONE;
            GameView.buttonSprites.frame = 0;
            GameView.buttonSprites.setPosition(GameBootstrap.screenWidth - 1 - GameView.buttonSprites.frameWidth, GameBootstrap.screenHeight - 1 - GameView.buttonSprites.frameHeight);
            GameView.buttonSprites.draw(graphics);
            GameView.buttonSprites.frame = 1;
            GameView.buttonSprites.setPosition(1, GameBootstrap.screenHeight - 1 - GameView.buttonSprites.frameHeight);
            GameView.buttonSprites.draw(graphics);
         }
      }
   }

   public final void layout() {
      // The view stops above the row of buttons at the bottom.
      this.viewHeight = GameBootstrap.screenHeight - 3 - GameView.buttonSprites.frameHeight;
      if(this.contentHeight > this.viewHeight) {
         this.scrollOffset = 0;
         // The bar is proportional to the visible share of the content: a view of 200 over content
         // of 400 gives a bar of 100.
         this.scrollBarHeight = this.viewHeight * this.viewHeight / this.contentHeight;
         this.updateScrollBar();
      } else {
         // Content that fits is centred and never scrolls, because scroll requires contentHeight >
         // viewHeight.
         this.scrollOffset = (this.viewHeight - this.contentHeight) / 2;
      }

      this.ready = true;
   }

   public final void clear() {
      this.ready = false;

      // A second clear finds lines null; the resulting exception is caught and ignored.
      try {
         this.lines.removeAllElements();
         this.lines = null;
      } catch (Exception e) {
         ;
      }

   }

   public final void scroll() {
      if(this.ready) {
         if(this.scrollVelocity != 0 && this.contentHeight > this.viewHeight) {
            // The offset is clamped so the view never moves above the first entry or below the
            // last.
            this.scrollOffset -= this.scrollVelocity;
            if(this.scrollOffset > 0) {
               this.scrollOffset = 0;
            }

            if(this.scrollOffset < this.viewHeight - this.contentHeight) {
               this.scrollOffset = this.viewHeight - this.contentHeight;
            }

            this.updateScrollBar();
         }

         // The speed is applied before it changes, so holding a key adds 2 per call up to 12, and
         // releasing it slows the speed by 2 per call to 0.
         if(this.scrollingUp) {
            if((this.scrollVelocity += 2) > 12) {
               this.scrollVelocity = 12;
            }

         } else {
            if(this.scrollingDown) {
               if((this.scrollVelocity -= 2) < -12) {
                  this.scrollVelocity = -12;
               }
            } else if(this.scrollVelocity > 0) {
               if((this.scrollVelocity -= 2) < 0) {
                  this.scrollVelocity = 0;
               }
            } else if(this.scrollVelocity < 0 && (this.scrollVelocity += 2) > 0) {
               this.scrollVelocity = 0;
            }

         }
      }
   }

   public final void keyPressed(int keyCode) {
      if(this.ready) {
         int gameAction;
         // Game action DOWN or key 8 sets the scrolling-up flag, which gives positive velocity;
         // game action UP or key 2 does the opposite. Reversing direction first resets the speed to
         // 2 the other way.
         if((gameAction = GameCanvas.instance.getGameAction(keyCode)) != Canvas.DOWN && keyCode != GameBootstrap.keyNum8) {
            if(gameAction == Canvas.UP || keyCode == GameBootstrap.keyNum2) {
               if(this.scrollVelocity > 0) {
                  this.scrollVelocity = -2;
               }

               this.scrollingDown = true;
            } else {
               // The left soft key answers false only for selected 0, 1 or 5, the states that draw
               // a left button; otherwise it is ignored.
               if(keyCode == GameBootstrap.softLeftKey || keyCode == GameBootstrap.softLeftKeyAlt) {
                  if(this.selected == 0 || this.selected == 1 || this.selected == 5) {
                     Game.dialog.respond(false);
                     return;
                  }

                  return;
               }

               if(keyCode == GameBootstrap.softRightKey || keyCode == GameBootstrap.softRightKeyAlt) {
                  // The right soft key goes back through playerData for selected 3 or 7, and
                  // answers true for every other value.
                  if(this.selected == 3 || this.selected == 7) {
                     GameBootstrap.playerData.back();
                     return;
                  }

                  Game.dialog.respond(true);
               }
            }
         } else {
            if(this.scrollVelocity < 0) {
               this.scrollVelocity = 2;
            }

            this.scrollingUp = true;
         }
      }
   }

   public final void keyReleased(int keyCode) {
      if(this.ready) {
         int gameAction;
         if((gameAction = GameCanvas.instance.getGameAction(keyCode)) != Canvas.DOWN && keyCode != GameBootstrap.keyNum8) {
            if(gameAction == Canvas.UP || keyCode == GameBootstrap.keyNum2) {
               // Releasing a key only clears its flag; scroll then slows the speed down to 0.
               this.scrollingDown = false;
            }

         } else {
            this.scrollingUp = false;
         }
      }
   }

   private void updateScrollBar() {
      // Maps an offset between 0 and viewHeight - contentHeight onto a bar top between 1 and 1 +
      // viewHeight - scrollBarHeight. With view 200, content 400 and bar 100, offset -100 gives 1
      // + 50 = 51. It is only called when content is taller than the view, so the divisor is
      // nonzero.
      this.scrollBarTop = 1 + this.scrollOffset * (this.viewHeight - this.scrollBarHeight) / (this.viewHeight - this.contentHeight);
   }
}

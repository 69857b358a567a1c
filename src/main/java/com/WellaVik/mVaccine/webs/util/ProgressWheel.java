/*
 * Draws a square circular progress indicator: a filled disc, a rim, two thin contour rings and a
 * bar arc, with text lines centred on top. The attribute constructor reads sizes and colours
 * through reflection on styleable ids, onSizeChanged turns them into bounds and paints, and onDraw
 * renders from those fields. While spinning is true, each onDraw advances progress and posts a
 * delayed redraw, and the loop ends when stopSpinning, setProgress or incrementProgress clears the
 * flag.
 */
package com.WellaVik.mVaccine.webs.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.WellaVik.mVaccine.app.codec.Base64Util;
import com.WellaVik.mVaccine.util.MVaccineUtil;

import java.lang.reflect.Field;

public class ProgressWheel extends View
{
  /**
   * Fallback positions shared by all instances. They stay -1 until loadStyleableIds finds no
   * styleable class, then become 0 to 13, matching the order of ids in the array it returns.
   */
  private static int attrIndex0 = -1;
  private static int attrIndex1 = -1;
  private static int attrIndex10 = -1;
  private static int attrIndex11 = -1;
  private static int attrIndex12 = -1;
  private static int attrIndex13 = -1;
  private static int attrIndex2 = -1;
  private static int attrIndex3 = -1;
  private static int attrIndex4 = -1;
  private static int attrIndex5 = -1;
  private static int attrIndex6 = -1;
  private static int attrIndex7 = -1;
  private static int attrIndex8 = -1;
  private static int attrIndex9 = -1;
  private int barColor = -1442840576;
  /**
   * Sweep in degrees of the bar while spinning.
   */
  private int barLength = 60;
  private Paint barPaint = new Paint();
  private int barWidth = 20;
  private int circleColor = 0;
  private int circleRadius = 80;
  private int circleSize = 100;
  private RectF circleBounds = new RectF();
  private Paint circlePaint = new Paint();
  private int contourColor = -1442840576;
  private float contourSize = 0.0F;
  private Paint contourPaint = new Paint();
  /**
   * Delay in milliseconds between spinning frames, passed to postInvalidateDelayed.
   */
  private int delayMillis = 0;
  Context context;
  private RectF innerRimBounds = new RectF();
  private RectF outerRimBounds = new RectF();
  private int paddingTop = 5;
  private int paddingBottom = 5;
  private int paddingLeft = 5;
  private int paddingRight = 5;
  /**
   * Angle in degrees: the sweep of the bar when not spinning, or the start offset of the bar while
   * spinning. incrementProgress and setScheduleRedrawing wrap it to 0 once it passes 360.
   */
  float progress = 0.0F;
  private int rimColor = -1428300323;
  private Paint rimPaint = new Paint();
  private int rimWidth = 20;
  /**
   * Degrees added to progress on each spinning frame.
   */
  private int spinSpeed = 2;
  boolean spinning = false;
  private String text = "";
  private int textColor = -16777216;
  private Paint textPaint = new Paint();
  private String[] textLines = new String[0];
  private int textSize = 20;
  private int viewHeight = 0;
  private RectF viewBounds = new RectF();
  private int viewWidth = 0;

  /**
   * Returns the static int field named name on a class found from the package name. If that class
   * or field is missing, it compares name with fourteen fixed names and returns the matching
   * fallback index, or 0 when none matches. Reflection access errors also give 0.
   */
  private int getAttrIndex(String name)
  {
    Field field;
    try
    {
      field = Class.forName(this.context.getPackageName() + Base64Util.unscrambleString("")).getField(name);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      field = null;
    }
    if (field == null)
    {
      // Fallback indices set by loadStyleableIds when the styleable class is missing
      if (name.equals(DecodedStrings.decode("")))
        return attrIndex0;
      if (name.equals(Base64Util.unscrambleString("")))
        return attrIndex1;
      if (name.equals(DecodedStrings.decode("")))
        return attrIndex2;
      if (name.equals(Base64Util.unscrambleString("")))
        return attrIndex3;
      if (name.equals(DecodedStrings.decode("")))
        return attrIndex4;
      if (name.equals(Base64Util.unscrambleString("")))
        return attrIndex5;
      if (name.equals(DecodedStrings.decode("")))
        return attrIndex6;
      if (name.equals(Base64Util.unscrambleString("")))
        return attrIndex7;
      if (name.equals(DecodedStrings.decode("")))
        return attrIndex8;
      if (name.equals(Base64Util.unscrambleString("")))
        return attrIndex9;
      if (name.equals(DecodedStrings.decode("")))
        return attrIndex10;
      if (name.equals(Base64Util.unscrambleString("")))
        return attrIndex11;
      if (name.equals(DecodedStrings.decode("")))
        return attrIndex12;
      if (name.equals(Base64Util.unscrambleString("")))
        return attrIndex13;
      return 0;
    }
    try
    {
      return field.getInt(null);
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
      return 0;
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * Returns the int[] in the public static field named name on a class found from the package
   * name, or null if no field matches or anything is thrown. If the class cannot be loaded, it
   * resolves fourteen ids through MVaccineUtil.getResourceId instead and records their positions
   * for getAttrIndex.
   */
  public static final int[] loadStyleableIds(Context context, String name)
  {
    try
    {
      Field[] fields;
      try
      {
        fields = Class.forName(context.getPackageName() + DecodedStrings.decode("")).getFields();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        fields = null;
      }
      if (fields == null)
      {
        int i = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int j = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int k = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int m = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int n = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int i1 = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int i2 = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int i3 = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int i4 = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int i5 = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int i6 = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int i7 = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int i8 = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        int i9 = MVaccineUtil.getResourceId(context, Base64Util.unscrambleString(""), DecodedStrings.decode(""));
        // These positions must stay in step with the order of ids in the returned array, because
        // obtainStyledAttributes indexes its TypedArray by array position.
        attrIndex0 = 0;
        attrIndex1 = 1;
        attrIndex2 = 2;
        attrIndex3 = 3;
        attrIndex4 = 4;
        attrIndex5 = 5;
        attrIndex6 = 6;
        attrIndex7 = 7;
        attrIndex8 = 8;
        attrIndex9 = 9;
        attrIndex10 = 10;
        attrIndex11 = 11;
        attrIndex12 = 12;
        attrIndex13 = 13;
        return new int[] { i, j, k, m, n, i1, i2, i3, i4, i5, i6, i7, i8, i9 };
      }
      int length = fields.length;
      for (int index = 0; index < length; index++)
      {
        Field field = fields[index];
        if (field.getName().equals(name))
          return (int[])field.get(null);
      }
    }
    catch (Throwable e)
    {
    }
    return null;
  }

  public ProgressWheel(Context context)
  {
    super(context);
  }

  public ProgressWheel(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    // The styleable array must be loaded before readAttributes, since getAttrIndex maps each
    // attribute name to a position in that array.
    TypedArray array = context.obtainStyledAttributes(attrs, loadStyleableIds(context, DecodedStrings.decode("")));
    readAttributes(array);
  }

  /**
   * Each read falls back to the field's current value, so attributes missing from the layout keep
   * the declared defaults. The TypedArray is recycled at the end and must not be used after.
   */
  private void readAttributes(TypedArray array)
  {
    this.barWidth = ((int)array.getDimension(getAttrIndex(Base64Util.unscrambleString("")), this.barWidth));
    this.rimWidth = ((int)array.getDimension(getAttrIndex(DecodedStrings.decode("")), this.rimWidth));
    // Read as a dimension, so unit conversion applies before the value is truncated to whole
    // degrees per frame.
    this.spinSpeed = ((int)array.getDimension(getAttrIndex(Base64Util.unscrambleString("")), this.spinSpeed));
    this.delayMillis = array.getInteger(getAttrIndex(DecodedStrings.decode("")), this.delayMillis);
    if (this.delayMillis < 0)
      this.delayMillis = 0;
    this.barColor = array.getColor(getAttrIndex(Base64Util.unscrambleString("")), this.barColor);
    this.barLength = ((int)array.getDimension(getAttrIndex(DecodedStrings.decode("")), this.barLength));
    this.textSize = ((int)array.getDimension(getAttrIndex(Base64Util.unscrambleString("")), this.textSize));
    this.textColor = array.getColor(getAttrIndex(DecodedStrings.decode("")), this.textColor);
    if (array.hasValue(getAttrIndex(Base64Util.unscrambleString("")))) {
      setText(array.getString(0));
    }
    this.rimColor = array.getColor(getAttrIndex(DecodedStrings.decode("")), this.rimColor);
    this.circleColor = array.getColor(getAttrIndex(Base64Util.unscrambleString("")), this.circleColor);
    this.contourColor = array.getColor(getAttrIndex(DecodedStrings.decode("")), this.contourColor);
    this.contourSize = array.getDimension(getAttrIndex(Base64Util.unscrambleString("")), this.contourSize);
    array.recycle();
  }

  /**
   * Centres a square of side min(viewWidth, viewHeight) by adding half the spare width to the left
   * and right padding and half the spare height to the top and bottom. For a 300 by 200 view with
   * zero view padding and the default widths of 20: left and right padding become 50, circleBounds
   * is (70, 20, 230, 180), innerRimBounds is (80, 30, 220, 170) and outerRimBounds is (60, 10,
   * 240, 190).
   */
  private void setBound()
  {
    int i = Math.min(this.viewWidth, this.viewHeight);
    int j = this.viewWidth;
    j -= i;
    int k = this.viewHeight - i;
    // Reads the View's own padding through super, because this class's getPadding methods return
    // the fields being set here.
    this.paddingTop = (super.getPaddingTop() + k / 2);
    this.paddingBottom = (k / 2 + super.getPaddingBottom());
    this.paddingLeft = (super.getPaddingLeft() + j / 2);
    this.paddingRight = (j / 2 + super.getPaddingRight());
    i = getWidth();
    j = getHeight();
    this.viewBounds = new RectF(this.paddingLeft, this.paddingTop, i - this.paddingRight, j - this.paddingBottom);
    // Inset by barWidth so the bar stroke, which is centred on this oval, stays inside viewBounds.
    this.circleBounds = new RectF(this.paddingLeft + this.barWidth, this.paddingTop + this.barWidth, i - this.paddingRight - this.barWidth, j - this.paddingBottom - this.barWidth);
    // The contour rings sit half a rim width plus half a contour width inside and outside the rim,
    // so each contour stroke borders the edge of the rim stroke.
    this.innerRimBounds = new RectF(this.circleBounds.left + this.rimWidth / 2.0F + this.contourSize / 2.0F, this.circleBounds.top + this.rimWidth / 2.0F + this.contourSize / 2.0F, this.circleBounds.right - this.rimWidth / 2.0F - this.contourSize / 2.0F, this.circleBounds.bottom - this.rimWidth / 2.0F - this.contourSize / 2.0F);
    this.outerRimBounds = new RectF(this.circleBounds.left - this.rimWidth / 2.0F - this.contourSize / 2.0F, this.circleBounds.top - this.rimWidth / 2.0F - this.contourSize / 2.0F, this.circleBounds.right + this.rimWidth / 2.0F + this.contourSize / 2.0F, this.circleBounds.bottom + this.rimWidth / 2.0F + this.contourSize / 2.0F);
    // In the 300 by 200 example, circleSize is (300 - 50 - 20) / 2 = 115 and circleRadius is 115 -
    // 20 + 1 = 96.
    this.circleSize = ((i - this.paddingRight - this.barWidth) / 2);
    this.circleRadius = (this.circleSize - this.barWidth + 1);
  }

  /**
   * Copies the current colour and width fields into the five paints. It runs only from
   * onSizeChanged, so values read from attributes reach the paints at the first size change.
   */
  private void setPaint()
  {
    this.barPaint.setColor(this.barColor);
    this.barPaint.setAntiAlias(true);
    this.barPaint.setStyle(Paint.Style.STROKE);
    this.barPaint.setStrokeWidth(this.barWidth);
    this.rimPaint.setColor(this.rimColor);
    this.rimPaint.setAntiAlias(true);
    this.rimPaint.setStyle(Paint.Style.STROKE);
    this.rimPaint.setStrokeWidth(this.rimWidth);
    this.circlePaint.setColor(this.circleColor);
    this.circlePaint.setAntiAlias(true);
    this.circlePaint.setStyle(Paint.Style.FILL);
    this.textPaint.setColor(this.textColor);
    this.textPaint.setStyle(Paint.Style.FILL);
    this.textPaint.setAntiAlias(true);
    this.textPaint.setTextSize(this.textSize);
    this.contourPaint.setColor(this.contourColor);
    this.contourPaint.setAntiAlias(true);
    this.contourPaint.setStyle(Paint.Style.STROKE);
    this.contourPaint.setStrokeWidth(this.contourSize);
  }

  /**
   * Advances one spinning frame. With spinSpeed 2, progress 358 becomes 360 and is kept, and the
   * next frame gives 362, which wraps to 0. The delayed invalidate runs onDraw again, and onDraw
   * calls back here while spinning is true.
   */
  private void setScheduleRedrawing()
  {
    this.progress += this.spinSpeed;
    if (this.progress > 360.0F)
      this.progress = 0.0F;
    postInvalidateDelayed(this.delayMillis);
  }

  public int getDelayMillis()
  {
    return this.delayMillis;
  }

  public int getMyBarColor()
  {
    return this.barColor;
  }

  public int getMyBarLength()
  {
    return this.barLength;
  }

  public int getMyBarWidth()
  {
    return this.barWidth;
  }

  public int getMyCircleColor()
  {
    return this.circleColor;
  }

  public int getMyCircleRadius()
  {
    return this.circleRadius;
  }

  public int getMyContourColor()
  {
    return this.contourColor;
  }

  public float getMyContourSize()
  {
    return this.contourSize;
  }

  public int getMyRimColor()
  {
    return this.rimColor;
  }

  public int getMyRimWidth()
  {
    return this.rimWidth;
  }

  /**
   * Overrides View and returns the centring padding computed by setBound, which is 5 before the
   * first size change, rather than the padding set on the View.
   */
  public int getPaddingBottom()
  {
    return this.paddingBottom;
  }

  public int getPaddingLeft()
  {
    return this.paddingLeft;
  }

  public int getPaddingRight()
  {
    return this.paddingRight;
  }

  public int getPaddingTop()
  {
    return this.paddingTop;
  }

  public Shader getRimShader()
  {
    return this.rimPaint.getShader();
  }

  public int getSpinSpeed()
  {
    return this.spinSpeed;
  }

  public int getTextColor()
  {
    return this.textColor;
  }

  public int getTextSize()
  {
    return this.textSize;
  }

  /**
   * Switches to determinate mode and grows the bar by one degree, wrapping to 0 after 360.
   * postInvalidate lets this be called from any thread.
   */
  public void incrementProgress()
  {
    this.spinning = false;
    this.progress += 1.0F;
    if (this.progress > 360.0F)
      this.progress = 0.0F;
    postInvalidate();
  }

  public boolean isSpinning()
  {
    return this.spinning;
  }

  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // A start of 360 with a sweep of 360 draws a full oval. The disc is drawn first so the rim and
    // contours paint over it.
    canvas.drawArc(this.circleBounds, 360.0F, 360.0F, false, this.circlePaint);
    canvas.drawArc(this.circleBounds, 360.0F, 360.0F, false, this.rimPaint);
    canvas.drawArc(this.outerRimBounds, 360.0F, 360.0F, false, this.contourPaint);
    canvas.drawArc(this.innerRimBounds, 360.0F, 360.0F, false, this.contourPaint);
    // Angles run clockwise from the positive x axis, so -90 is the top. Spinning draws barLength
    // degrees starting progress degrees past the top; otherwise the bar sweeps progress degrees
    // from the top.
    if (this.spinning)
      canvas.drawArc(this.circleBounds, this.progress - 90.0F, this.barLength, false, this.barPaint);
    else
      canvas.drawArc(this.circleBounds, -90.0F, this.progress, false, this.barPaint);
    // Offset from the vertical centre to the baseline that centres a line's ascent-to-descent box.
    // With ascent -15 and descent 5 it is 5, so the glyphs span centre - 10 to centre + 10.
    float f = (this.textPaint.descent() - this.textPaint.ascent()) / 2.0F - this.textPaint.descent();
    String[] lines = this.textLines;
    int i = lines.length;
    int j = 0;
    while (j < i)
    {
      String str = lines[j];
      float f2 = this.textPaint.measureText(str) / 2.0F;
      // Every line is centred horizontally by half its measured width and placed on the same
      // baseline at the view's centre.
      float f1 = getWidth() / 2 - f2;
      f2 = getHeight() / 2 + f;
      j++;
      canvas.drawText(str, f1, f2, this.textPaint);
    }
    if (this.spinning)
      setScheduleRedrawing();
  }

  /**
   * Shrinks the larger side so the view is square. The padding getters used here are this class's
   * overrides: with the initial values of 5, a 300 by 200 measure gives size min(290, 190) = 190
   * and a 200 by 200 result.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int size = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    if (size > height)
      size = height;
    setMeasuredDimension(getPaddingLeft() + size + getPaddingRight(), size + getPaddingTop() + getPaddingBottom());
  }

  /**
   * Bounds are recomputed for the new size, and the paints are refreshed from the fields before
   * the redraw.
   */
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
  {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    this.viewWidth = width;
    this.viewHeight = height;
    setBound();
    setPaint();
    invalidate();
  }

  /**
   * Returns the bar to zero and replaces the text, but leaves spinning unchanged.
   */
  public void reset()
  {
    this.progress = 0.0F;
    setText(DecodedStrings.decode(""));
    invalidate();
  }

  public void setDelayMillis(int delayMillis)
  {
    this.delayMillis = delayMillis;
  }

  public void setMyBarColor(int color)
  {
    this.barColor = color;
    if (this.barPaint != null)
      this.barPaint.setColor(color);
  }

  public void setMyBarLength(int length)
  {
    this.barLength = length;
  }

  /**
   * Updates the stroke at once, but circleBounds keeps its old inset until the next onSizeChanged
   * runs setBound.
   */
  public void setMyBarWidth(int width)
  {
    this.barWidth = width;
    if (this.barPaint != null)
      this.barPaint.setStrokeWidth(width);
  }

  public void setMyCircleColor(int color)
  {
    this.circleColor = color;
    if (this.circlePaint != null)
      this.circlePaint.setColor(color);
  }

  public void setMyCircleRadius(int radius)
  {
    this.circleRadius = radius;
  }

  public void setMyContourColor(int color)
  {
    this.contourColor = color;
    if (this.contourPaint != null)
      this.contourPaint.setColor(color);
  }

  public void setMyContourSize(float size)
  {
    this.contourSize = size;
    if (this.contourPaint != null)
      this.contourPaint.setStrokeWidth(size);
  }

  public void setMyRimColor(int color)
  {
    this.rimColor = color;
    if (this.rimPaint != null)
      this.rimPaint.setColor(color);
  }

  /**
   * The rim and contour bounds are recomputed only at the next onSizeChanged.
   */
  public void setMyRimWidth(int width)
  {
    this.rimWidth = width;
    if (this.rimPaint != null)
      this.rimPaint.setStrokeWidth(width);
  }

  public void setPaddingBottom(int padding)
  {
    this.paddingBottom = padding;
  }

  public void setPaddingLeft(int padding)
  {
    this.paddingLeft = padding;
  }

  public void setPaddingRight(int padding)
  {
    this.paddingRight = padding;
  }

  public void setPaddingTop(int padding)
  {
    this.paddingTop = padding;
  }

  /**
   * Switches to determinate mode. The value is in degrees and is not wrapped; a sweep of 360 or
   * more draws a full ring.
   */
  public void setProgress(float progress)
  {
    this.spinning = false;
    this.progress = progress;
    postInvalidate();
  }

  public void setRimShader(Shader shader)
  {
    this.rimPaint.setShader(shader);
  }

  public void setSpinSpeed(int speed)
  {
    this.spinSpeed = speed;
  }

  /**
   * Splits text into textLines using a separator obtained from Base64Util. Null text throws
   * NullPointerException, and the change shows only on the next redraw.
   */
  public void setText(String text)
  {
    this.text = text;
    this.textLines = text.split(Base64Util.unscrambleString(""));
  }

  public void setTextColor(int color)
  {
    this.textColor = color;
    if (this.textPaint != null)
      this.textPaint.setColor(color);
  }

  public void setTextSize(int size)
  {
    this.textSize = size;
    if (this.textPaint != null)
      this.textPaint.setTextSize(size);
  }

  /**
   * The flag has no effect until onDraw runs. postInvalidate triggers that draw, which starts the
   * frame loop in setScheduleRedrawing.
   */
  public void startSpinning()
  {
    this.spinning = true;
    postInvalidate();
  }

  public void stopSpinning()
  {
    this.spinning = false;
    this.progress = 0.0F;
    postInvalidate();
  }
}

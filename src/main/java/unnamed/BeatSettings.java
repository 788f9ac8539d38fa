/*
 * Holds a bar's time signature, step note value and beat length in microseconds, and keeps the
 * derived tempo, bar duration and bar tempo in line through recalculate. The constructor, reset
 * and the numerator, denominator and beat-duration setters call recalculate after changing a
 * field. getNoteDuration and getStepCount turn these fields into a step length and the number of
 * steps in one bar. The eight fields are copied, compared and serialized in one fixed order, so
 * the write and read pairs must stay matched. The class also carries static helpers: text lookup,
 * numbered file names, path serialization, rounding, time formatting, FIR filter coefficients,
 * effect creation by index and audio conversion to WAVE.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/*
// Beat settings holder
*/
public class BeatSettings implements StreamSource,UndoRecord
{
 /**
  * Starts at 4/4 with 16th-note steps and a 750000 microsecond beat, so tempo is 60000000/750000 =
  * 80; recalculate then sets barDuration to 4*750000 = 3000000 and barTempo to 60000000/3000000 =
  * 20.
  */
 public BeatSettings() {
  // assign default values
  // - defaults are 4/4 @ 16th, 80bpm
  numerator=4;
  denominator=4;
  noteValue=16;
  beatDuration=750000;
  // Integer division truncates, so a 700000 microsecond beat gives a tempo of 85 rather than 85.7.
  tempo=(int)(60000000/beatDuration);

  ticksPerBeat=12;
  recalculate();
 }

 // reset settings
 public final void reset() {
  // Sets the same values as the constructor field by field, so a change to the defaults has to be
  // made in both places.
  numerator=4;
  denominator=4;
  noteValue=16;
  beatDuration=750000;
  tempo=(int)(60000000/beatDuration);

  ticksPerBeat=12;
  recalculate();
 }

 // simple setters with bar duration update
 public final void setNumerator(int newNumerator) {
  // Only the bar values change here; tempo depends on beatDuration alone and is left as it is.
  numerator=newNumerator;
  recalculate();
 }
 /**
  * A denominator other than 1, 2, 4, 8, 16 or 32 leaves barDuration at its previous value, while
  * barTempo is still recomputed from it.
  */
 public final void setDenominator(int newDenominator) {
  denominator=newDenominator;
  recalculate();
 }
 /**
  * tempo is recomputed before recalculate so both derived tempos follow the new duration; the
  * duration must be positive for the division.
  */
 public final void setBeatDuration(long newDuration) {
  beatDuration=newDuration;
  tempo=(int)(60000000/beatDuration);
  recalculate();
 }

 // recalculate bar duration and bar tempo after changing the time signature or beat duration
 void recalculate() {
  // beatDuration acts as the length of a quarter note, and the bar is numerator notes of
  // 1/denominator, so each branch scales by 4/denominator. Example: 6/8 at 750000 gives 6*750000/2
  // = 2250000.
  if(denominator==1)barDuration=(numerator<<2)*beatDuration;else
  if(denominator==2)barDuration=(numerator<<1)*beatDuration;else
  if(denominator==4)barDuration=(numerator  )*beatDuration;else
  if(denominator==8)barDuration=(numerator  )*beatDuration/2;else
  if(denominator==16)barDuration=(numerator  )*beatDuration/4;else
  if(denominator==32)barDuration=(numerator  )*beatDuration/8;
  // Bars per minute, truncated: the 6/8 example gives 60000000/2250000 = 26. barDuration must not
  // be zero here, so numerator must be positive.
  barTempo=(int)(60000000/barDuration);
 }

 // return note duration for current settings
 public final long getNoteDuration() {
  // Taking the larger note value picks the shorter of the step note and the beat note, then scales
  // the quarter-note beatDuration by it. Example: noteValue 16 with denominator 4 gives 750000/4 =
  // 187500; noteValue 4 with denominator 8 uses the eighth, 375000.
  switch(Math.max(noteValue,denominator)) // a step is never longer than a beat (the loop is one bar)
  {
   case 1:return(beatDuration<<2);
   case 2:return(beatDuration<<1);
   case 4:return(beatDuration   );
   case 8:return(beatDuration/2 );
   case 16:return(beatDuration/4);
   case 32:return(beatDuration/8);

  }
  // A value that is not a power of two from 1 to 32 falls back to one quarter-note beat.
  return(beatDuration);
 }

 // calculate step count for current settings
 public final int getStepCount() {
  // When the step note is longer than the beat note, each beat is one step and the bar has
  // numerator steps. Otherwise the count is numerator*noteValue/denominator, done with shifts; for
  // example 6/8 in 16ths gives 6<<1 = 12.
  if(noteValue<denominator)return(numerator);
  if(denominator==1)switch(noteValue)
  {
   case 1:return(numerator);
   case 2:return(numerator<<1);
   case 4:return(numerator<<2);
   case 8:return(numerator<<3);
   case 16:return(numerator<<4);
   case 32:return(numerator<<5);

  }else
  if(denominator==2)switch(noteValue)
  {
   case 1:return(numerator/2);
   case 2:return(numerator);
   case 4:return(numerator<<1);
   case 8:return(numerator<<2);
   case 16:return(numerator<<3);
   case 32:return(numerator<<4);

  }else
  if(denominator==4)switch(noteValue)
  {
   case 1:return(numerator/4);
   case 2:return(numerator/2);
   case 4:return(numerator);
   case 8:return(numerator<<1);
   case 16:return(numerator<<2);
   case 32:return(numerator<<3);

  }
  else
  if(denominator==8)switch(noteValue)
  {
   case 1:return(numerator/8);
   case 2:return(numerator/4);
   case 4:return(numerator/2);
   case 8:return(numerator);
   case 16:return(numerator<<1);
   case 32:return(numerator<<2);

  }else
  if(denominator==16)switch(noteValue)
  {
   case 1:return(numerator/16);
   case 2:return(numerator/8);
   case 4:return(numerator/4);
   case 8:return(numerator/2);
   case 16:return(numerator);
   case 32:return(numerator<<1);

  }else
  if(denominator==32)switch(noteValue)
  {
   case 1:return(numerator/32);
   case 2:return(numerator/16);
   case 4:return(numerator/8);
   case 8:return(numerator/4);
   case 16:return(numerator/2);
   case 32:return(numerator);
  }
  // Reached for a denominator or note value outside the supported powers of two, giving one step
  // per beat.
  return(numerator);
 }

 // copy settings from another instance
 public final void copyFrom(BeatSettings another) {
  // Copies the derived fields as stored instead of calling recalculate, so the copy matches the
  // source exactly even if the source's public fields were written directly. Copying onto itself
  // returns at once.
  if(this==another)return;

  // numbers
  numerator=another.numerator;
  denominator=another.denominator;
  noteValue=another.noteValue;
  beatDuration=another.beatDuration;
  tempo=another.tempo;
  barDuration=another.barDuration;
  barTempo=another.barTempo;
  ticksPerBeat=another.ticksPerBeat;
 }

 // compare settings with another instance
 public final boolean sameAs(BeatSettings another) {
  // Derived fields are compared too, so two objects with equal inputs but stale derived values are
  // reported as different.
  if(this==another)return(true);

  // check numbers
  if(numerator!=another.numerator)return(false);
  if(denominator!=another.denominator)return(false);
  if(noteValue!=another.noteValue)return(false);
  if(beatDuration!=another.beatDuration)return(false);
  if(tempo!=another.tempo)return(false);
  if(barDuration!=another.barDuration)return(false);
  if(barTempo!=another.barTempo)return(false);
  if(ticksPerBeat!=another.ticksPerBeat)return(false);
  return(true);
 }

 // write beat settings
 public final boolean writeState(ObjectOutputStream output) {
  try
  {
   // Order is numerator, denominator, noteValue, beatDuration, tempo, barDuration, barTempo,
   // ticksPerBeat: six ints and two longs, 40 bytes of primitive data. readState must read the
   // same order. An IOException partway returns false and leaves a partial record in the stream.
   output.writeInt(numerator);
   output.writeInt(denominator);
   output.writeInt(noteValue);
   output.writeLong(beatDuration);
   output.writeInt(tempo);
   output.writeLong(barDuration);
   output.writeInt(barTempo);
   output.writeInt(ticksPerBeat);
  }catch(IOException e){return(false);}
  return(true);
 }

 // write beat settings
 @Override
 public final boolean writeTo(TempFile output) {
  try
  {
   // Same field order as writeState, aimed at a TempFile; readFrom reads it back in this order.
   output.writeInt(numerator);
   output.writeInt(denominator);
   output.writeInt(noteValue);
   output.writeLong(beatDuration);
   output.writeInt(tempo);
   output.writeLong(barDuration);
   output.writeInt(barTempo);
   output.writeInt(ticksPerBeat);
  }catch(IOException e){return(false);}
  return(true);
 }

 // read beat settings
 public final boolean readState(ObjectInputStream input) {
  // Fields are assigned as they are read, so a failure partway leaves the earlier fields updated
  // and the rest unchanged. recalculate is not called; the stored derived values are used as read.
  try
  {
   // numbers
   numerator=input.readInt();
   denominator=input.readInt();
   noteValue=input.readInt();
   beatDuration=input.readLong();
   tempo=input.readInt();
   barDuration=input.readLong();
   barTempo=input.readInt();
   ticksPerBeat=input.readInt();
  }catch(IOException e){return(false);}
  return(true);
 }

 // read beat settings
 @Override
 public final boolean readFrom(TempFile input) {
  // Mirrors writeTo field for field. As in readState, a partial failure leaves a mix of old and
  // new values.
  try
  {
   // numbers
   numerator=input.readInt();
   denominator=input.readInt();
   noteValue=input.readInt();
   beatDuration=input.readLong();
   tempo=input.readInt();
   barDuration=input.readLong();
   barTempo=input.readInt();
   ticksPerBeat=input.readInt();
  }catch(IOException e){return(false);}
  return(true);
 }

 // open resource file
 @Override
 public InputStream openStream()
 throws FileNotFoundException
 {
  // open resource
  InputStream stream;
  // Loads a classpath resource relative to this class. The name is built by StringDecoder from a
  // fixed long array, and the same name is rebuilt for the exception message when the resource is
  // absent.
  if((stream=getClass().getResourceAsStream(
  (new StringDecoder(new long[]{-1733523076058577933l,7977946597017041633l,
  4330951397420913196l,3885240569843818146l,3647028939962573199l})).toString()))==null)
  {
   throw new FileNotFoundException((
   new StringDecoder(new long[]{-1733523076058577933l,7977946597017041633l,
   4330951397420913196l,3885240569843818146l,3647028939962573199l})).toString());
  }
  return(stream);
 }

 @Override
 public String getName()
 {
  // A fixed text, decoded afresh from its long array on every call.
  return((new StringDecoder(
  new long[]{1186760505988501183l,8855482415139693599l,
  -4877423625745161565l})).toString());
 }
 @Override
 public String getLocation()
 {
  // Also decoded afresh on each call, like getName.
  return((new StringDecoder(new long[]{-8322529355267542398l,
  4235864999461630711l})).toString());
 }

 // map a key to its text, empty if the key is unknown
 public static String translate(String verbString)
 {
  // Compares the key against each decoded constant in turn and returns the text paired with the
  // first match. Every call rebuilds the decoders up to the match, so later keys cost more. A null
  // key throws NullPointerException at the first equals.
  if(verbString.equals((new StringDecoder(new long[]{4209957566558374106l,
  5701809388279373682l,4131644120573551013l,-850139885670445181l})).toString()))
  {return((new StringDecoder(new long[]{7826443237807750355l,907440375135433802l,
  456505058595695422l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{-6229404102071807299l,-401143679845676775l,
  533987414522408251l,-4044024587973348569l})).toString()))
  {return((new StringDecoder(new long[]{7843076275644492713l,-3665540687874667066l,
  -8472197111492430462l,-4578468152708810257l,8872428286340438351l,
  -4060964914987234607l,4353105214783439314l,4451260153139553186l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{6700807905254068732l,
  3181669906467026241l,-7616307286001122402l,6674913189345124897l})).toString()))
  {return((new StringDecoder(new long[]{-200103737150777015l,-1000504893482487868l,
  -5248008775125105223l,7886156908617340341l,8897606749091561882l,
  -2913355002814757537l,-9051399250057702800l,6981971741972626299l,
  -214363133828815643l,3817139667217111313l,2912106916180147077l,1366140584754062615l,
  -860807964826181460l,-4047125129543014926l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{-7113107055302393657l,
  -4967778026927090363l,4140635156656682585l,4078359950110295047l,
  -6983709437421953858l})).toString()))
  {return((new StringDecoder(new long[]{7679263974313354330l,7969646319260923186l,
  1383857220807517814l,-3773794645101416987l,-381697065999243055l,
  8312853387532723890l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{5316402322619826778l,
  -3784244738618172033l,9001212018932190064l,-4826017701297746592l})).toString()))
  {return((new StringDecoder(new long[]{-5275312143235339415l,-6108166659397498613l,
  -6042759835866637486l,-9117156438408926812l,8882365624132990953l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{9209024578564889735l,
  4663287338444958977l,-5552170950742496994l,706661421383534815l})).toString()))
  {return((new StringDecoder(new long[]{-7379530680894112446l,868038737790979016l,
  -5794748673781932195l,-896109702013176107l,5826684934175920489l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{-293815980095341687l,
  -5582508336129694881l,7074119163103882097l,-2581281428828691857l})).toString()))
  {return((new StringDecoder(new long[]{894510364233417664l,-7319000818919205425l,
  9167469028874713072l,-8170264591704927405l,4669610244123242467l,
  4753867493596396284l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{-5258484219964790789l,
  -2942462378590913509l,1371279950525201725l})).toString()))
  {return((new StringDecoder(new long[]{5281577838400061370l,-7360825151952067974l,
  -3842344013379426246l,-7574147051856680841l,-1452843255025913257l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{-2159178830795913291l,
  8083620602207512002l,-8728027573968978222l})).toString()))
  {return((new StringDecoder(new long[]{-82211031142289114l,-8171462750603193652l,
  2971346201516981437l,-3568875915185070852l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{-1202799655931791193l,
  8830492450412307519l,5089538945828524088l})).toString()))
  {return((new StringDecoder(new long[]{1703715083569485420l,6977604020561338104l,
  8758095954870997042l,6015593083916637817l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{-4981238384248241276l,
  -7744531231632621906l,8867995357460455459l,-680643515582061825l})).toString()))
  {return((new StringDecoder(new long[]{-228899075667007401l,4655050296697581296l,
  -9164256222306864392l,-3249735509488977527l,2231234035882808871l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{4801057533576244272l,
  -4032451646485679667l,1874734223542126797l,-2954091173766329088l,
  2029960300158706294l})).toString()))
  {return((new StringDecoder(new long[]{2323253055157615328l,336824200381298473l,
  6281630958650891359l,-865459520599732314l,4349783775127004509l,
  -2436273979280425429l,-8387430784602774557l,3069946114074200688l,
  -2337342732664712957l,-6042999937801078344l,-3829146968305579873l,
  -5995119837489586458l,-4324931655558209240l,-9148997221068082592l,
  3191671005949617776l,6160087512003697000l,2210834063996900657l,
  -9035314758661984144l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{3399589013215012582l,
  -3275062247504832719l,4488957832152498537l})).toString()))
  {return((new StringDecoder(new long[]{-3026599021078430059l,-138415184893704487l,
  -7835499629297544311l,-1087778799420023320l,6467867469956446806l,
  -681778398671717727l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{-4108710439070244637l,
  8034546793133051756l,-1665268299439394803l,-8655586541715817241l})).toString()))
  {return((new StringDecoder(new long[]{6577237988904213553l,5832095688937091404l,
  36983811465936409l,-7646560108084041696l,5653056054926971484l,-278134403982399977l,
  -171294293439415908l,-9221794381832715223l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{6884658753965557822l,
  -1583509513272297855l,-885313493833732909l})).toString()))
  {return((new StringDecoder(new long[]{-2595911957487328840l,-4040208737033288090l,
  -3805327241700188729l,1637418250074963572l,-8428964867202758624l,700532910016289516l,
  3582814356783169112l,4928276949607205826l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{8140574806105337007l,
  223828562995815242l,-6626194037425041706l,7376641974810391487l,
  4346015611855889642l})).toString()))
  {return((new StringDecoder(new long[]{-5381971631473387387l,5243283808459266107l,
  2224814448645427110l,-5103408353366045740l,-893472066748680955l,
  -5040545933976712096l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{452876290415103814l,
  -1722212013020519330l,-4242893718222878272l,230170414757662637l,
  8409904828586280398l})).toString()))
  {return((new StringDecoder(new long[]{-7698093702712040654l,-5609802184884379857l,
  -7505127276925921997l,3631036287028670874l,-1018647578691200905l,
  8191098211879172714l,-4062744243535259011l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{-285255247038256122l,
  -4294611108968863576l,7232422527785969073l,3235944517286541413l})).toString()))
  {return((new StringDecoder(new long[]{-6980718222239390126l,3213438185340998562l,
  -2742009757918880804l,3126212440635536697l,-9123171100176599904l,5717724968099543124l,
  -7439954317135009823l,-1589103874810398415l,-3614339375371807031l,-1139138969101229113l,
  3379445163410410378l,6063818669046602620l,718992779437709105l,-2052346336407587281l,
  -33565895391190614l})).toString());}
  if(verbString.equals((new StringDecoder(new long[]{4646737027354065714l,
  -4015615604684465017l})).toString()))
  {return((new StringDecoder(new long[]{1995692065091958970l,6644101410830934153l,
  -2932570580989720913l})).toString());}
  // Unknown keys give the empty string, so format then yields an empty result.
  return("");
 }
 public static String format(String key,Object arguments)
 {
  // Because arguments is typed Object, Java wraps it as the single element of the varargs array.
  // Only {0} in the pattern receives it, even when the caller passes an array.
  return(MessageFormat.format(translate(key),arguments));
 }

 // [static] get next free sample name
 public static String nextFreeName(String fileName)
 {
  // check file extension
  boolean isWave=false;
  // Only a .wav extension, matched without regard to case, is stripped and later added back in
  // lower case. Any other extension stays inside the base name, and no extension is appended.
  int dotPosition=fileName.lastIndexOf(".");
  if(dotPosition>=0)
  {
   String extension=fileName.substring(dotPosition);
   String lowerExtension=extension.toLowerCase();
   if(lowerExtension.equals(".wav"))
   {
    fileName=fileName.substring(0,fileName.length()-4);
    isWave=true;
   }
  }
	 
  // strip existing number suffix
  String baseName=new String(fileName);
  // Example: "kick_3.WAV" becomes "kick_3", the suffix "3" parses, and the base becomes "kick".
  int separatorPosition=fileName.lastIndexOf("_");
  if(separatorPosition>=0)
  {
   // extract number suffix
   String numberSuffix=fileName.substring(separatorPosition+1);
   String lowerSuffix=numberSuffix.toLowerCase();
   try
   {
    // verify if number is valid
    // - we're left with the base name
    Integer.parseInt(lowerSuffix);
    baseName=fileName.substring(0,separatorPosition);
   }catch(NumberFormatException e){}
  }
	 
  // enumerate next available name
  int index=1;
  // Tries base_1, base_2 and so on with no upper bound, and returns the first name that does not
  // exist. A relative name is checked against the working directory. The file is not created, so
  // the name is free only at the time of the check.
  while(true)
  {
   // create temporal file name
   String tempName=new String(baseName);
   tempName+="_";
   tempName+=Integer.toString(index);
   if(isWave)tempName+=".wav";
	   
   // check whether the file exists
   File tempFile=new File(tempName);
   if(!tempFile.exists())return(tempName);
   index++;
  }
 }
 
 // write and read file path
 public static void writePath(ObjectOutputStream output,String filePath)
 throws IOException {
  // Splits at File.separator and writes the segment count, then each segment as an object.
  // Example: "a/b/c" on a '/' platform writes 3, "a", "b", "c". A leading separator gives an empty
  // first segment, which keeps the path absolute.
  Vector paths=new Vector(0);
  int fileSeparator;

  // fill paths table with paths splitted at separators
  while((fileSeparator=filePath.indexOf(File.separator))!=-1)
  {
   paths.add(filePath.substring(0,fileSeparator));
   filePath=filePath.substring(fileSeparator+1,filePath.length());
  }
  paths.add(filePath);

  // write paths table
  output.writeInt(paths.size());
  for(int index=0;
  index<paths.size();
  index++)output.writeObject(paths.get(index));
 }
 public static String readPath(ObjectInputStream input)
 throws IOException,ClassNotFoundException {
  // Joins the segments with the reading platform's separator, so a path written on one platform is
  // rebuilt with the separator of the one that reads it. A count of zero yields "".
  String filePath=new String("");

  // read paths
  int pathCount=input.readInt();
  for(int index=0;
  index<pathCount;
  index++)
  {
   // build file path
   filePath+=(String)input.readObject();
   // The separator goes only between segments, never after the last one.
   if(index<pathCount-1)filePath+=File.separator;
  }
  return(filePath);
 }

 // [static] round real number to the given number of decimals
 public static double round(double floatingPoint,int decimalCount)
 {
  // Builds 10^decimalCount by repeated multiplication. The scaled value must fit in an int,
  // because the casts below saturate at the int range.
  double multiplier=1;
  for(int index=0;
  index<decimalCount;
  index++)multiplier*=10;
  floatingPoint*=multiplier;
  // The int cast truncates toward zero, so the fraction carries the sign of the value and halves
  // round away from zero. Example: round(-0.125,2) scales to -12.5, the fraction is -0.5, and the
  // result is -13/100 = -0.13.
  double currentFraction=floatingPoint-((int)floatingPoint);
  double roundedPoint=(double)((int)floatingPoint);
  if(currentFraction>=0.5)roundedPoint++;
  if(currentFraction<=-0.5)roundedPoint--;
  return(roundedPoint/multiplier);
 }

 // [static] pretty format time
 public static String formatTime(double time)
 {
  // set seconds and milliseconds
  double roundedTime=round(time,3);
  // Example: 125.25 rounds to 125.25, seconds is 125, and milliseconds is 125250-125000 = 250.
  // Minutes then become 2 and seconds 5, giving "02:05.250". Minutes are not wrapped into hours.
  int seconds=(int)roundedTime;
  int milliseconds=(int)(roundedTime*1000)-seconds*1000;
  int minutes=seconds/60;
  seconds=seconds-(minutes*60);

  // add minutes
  String formatString=new String("");
  // Minutes and seconds are zero-padded to two digits and milliseconds to three. Ninety-nine or
  // more minutes simply widens the field.
  if(minutes<10)formatString+="0";
  formatString+=Integer.toString(minutes);
  formatString+=":";

  // add seconds
  if(seconds<10)formatString+="0";
  formatString+=Integer.toString(seconds);
  formatString+=".";

  // add milliseconds
  if(milliseconds<10)formatString+="00";
  else if(milliseconds<100)formatString+="0";
  formatString+=Integer.toString(milliseconds);
  return(formatString);
 }

 // [static] generate low pass filter coefficients
 public static void fillLowPass(float windowBuffer[],float cutoffFrequency,float sampleRate)
 {
  // Windowed-sinc design: the centre tap at (length-1)/2 gets the limit value 2*fc/fs. Each other
  // tap n away from the centre gets sin(2*pi*fc*n/fs)/(pi*n). The buffer needs at least two taps,
  // because the window below divides by length-1.
  for(int index=0;index<windowBuffer.length;index++)
  {
   if(index==((windowBuffer.length-1)/2))
   {
    windowBuffer[index]=2*cutoffFrequency/sampleRate;
   }
   else
   {
    // calculate sinc
    windowBuffer[index]=(float)(Math.sin(2*Math.PI*cutoffFrequency*
    (index-((windowBuffer.length-1)/2))/sampleRate)/(Math.PI*
    (index-((windowBuffer.length-1)/2))));
   }
  }

  // apply blackman window
  for(int index=0;index<windowBuffer.length;index++)
  {
   // Blackman window 0.42-0.5cos+0.08cos over the whole buffer, tapering both ends toward zero to
   // reduce ripple.
   windowBuffer[index]=(float)(windowBuffer[index]*
   (0.42-0.5*Math.cos(2*Math.PI*index/(windowBuffer.length-1))+
   0.08*Math.cos(4*Math.PI*index/(windowBuffer.length-1))));
  }
 }
 /**
  * Negates the low pass and adds 1 at the centre tap, so the result is a unit impulse minus the
  * low pass and passes what the low pass removed. The shift gives the same centre as (length-1)/2
  * for any length.
  */
 public static void fillHighPass(float windowBuffer[],float cutoffFrequency,float sampleRate)
 {
  // calculate lowpass coefficients
  // - invert them
  // - add one at the middle
  fillLowPass(windowBuffer,cutoffFrequency,sampleRate);
  for(int index=0;index<windowBuffer.length;index++)
  {
   windowBuffer[index]=-windowBuffer[index];
  }
  windowBuffer[(windowBuffer.length-1)>>1]+=1;
 }
 /**
  * Adds a low pass at the first frequency to a high pass at the second. A stop band between them
  * exists only when firstFrequency is below secondFrequency.
  */
 public static void fillBandStop(float windowBuffer[],float firstFrequency,float secondFrequency,float sampleRate)
 {
  // generate a low pass and a high pass filter and add them
  fillLowPass(windowBuffer,firstFrequency,sampleRate);
  // A scratch buffer of equal length keeps the high pass taps aligned index for index with the low
  // pass.
  float tempBuffer[]=new float[windowBuffer.length];
  fillHighPass(tempBuffer,secondFrequency,sampleRate);
  for(int index=0;index<windowBuffer.length;index++)
  {
   windowBuffer[index]+=tempBuffer[index];
  }
 }
 /**
  * Inverts the band stop the same way fillHighPass inverts a low pass, leaving only the band
  * between the two frequencies.
  */
 public static void fillBandPass(float windowBuffer[],float firstFrequency,float secondFrequency,float sampleRate)
 {
  // generate band stop in array and invert it
  fillBandStop(windowBuffer,firstFrequency,secondFrequency,sampleRate);
  for(int index=0;index<windowBuffer.length;index++)
  {
   windowBuffer[index]=-windowBuffer[index];
  }
  windowBuffer[(windowBuffer.length-1)/2]+=1;
 }

 // generate half band filter for interpolation
 public static void fillHalfBand(float buffer[])
 {
  // clear all coefficients
  for(int index=0;index<buffer.length;index++)buffer[index]=0;

  // set odd coefficients
  // - rest are zero
  for(int index=1;index<buffer.length;index+=2)
  {
   // set interpolation filter
   buffer[index]=(float)((2.0f/buffer.length)*
   Math.sin(Math.PI*index/2.0)*Math.sin(Math.PI*index/2.0)/
   Math.tan(Math.PI*index/buffer.length));
  }
 }

 // create audio processor by index, always enabled
 public static Track3 createWindow(byte windowIndex,boolean enabled)
 {
  // Indexes 0 to 14 each construct one effect with the given enabled flag. Any other index returns
  // null, which callers must check.
  switch(windowIndex)
  {
   case 0:return(new DelayEffect(enabled));
   case 1:return(new Chorus(enabled));
   case 2:return(new BassChorusEffect(enabled));
   case 3:return(new EchoEffect(enabled));
   case 4:return(new MetaEvent(enabled));
   case 5:return(new ReverbEffect(enabled));
   case 6:return(new EqualizerModel(enabled));
   case 7:return(new ParametricEqualizer(enabled));
   case 8:return(new NotchFilter(enabled));
   case 9:return(new SimpleCompressor(enabled));
   case 10:return(new Compressor(enabled));
   case 11:return(new Limiter(enabled));
   case 12:return(new NoiseGate(enabled));
   case 13:return(new BouncingEchoEffect(enabled));
   case 14:return(new SideChainCompressor(enabled));
  }
  return(null);
 }

 // [static] convert audio file
 public static boolean convertAudio(File sourceFile,File destinationFile,AudioFormat audioFormat)
 {
  // The extension is taken after the last dot of the whole path. It must not start at index 0 or
  // sit at the end, and is lowercased before comparison.
  int extensionFound=0;

  // get file extension
  int extensionPosition=sourceFile.getPath().lastIndexOf('.');
  String extension=new String("");
  if(extensionPosition>0&&extensionPosition<sourceFile.getPath().length()-1)
  {
   extension=sourceFile.getPath().substring(extensionPosition+1);
   extension=extension.toLowerCase();
  }else return(false);

  // see if the extension is/was registered
  AudioFileFormat.Type audioFormatTypes[];

  // get file types
  audioFormatTypes=AudioSystem.getAudioFileTypes();
  AudioFileFormat.Type fileFormatType=null;
  // Accepted only when the extension matches one of the file types AudioSystem reports it can
  // write.
  for(int index=0;
  index<audioFormatTypes.length;
  index++)if(extension.equals(audioFormatTypes[index].getExtension()))
  {
   extensionFound=1;
   fileFormatType=audioFormatTypes[index];
   break;
  }
  if(extensionFound==0) return(false);
  // The extension and type checks run before this existence check, so a missing file with a known
  // extension still returns false here.
  if(!sourceFile.exists())return(false);

  // check type
  if(fileFormatType.getExtension().equals("wav"))
  {
   // wave file, convert it to our own format
   try
   {
    // open audio stream
    AudioInputStream audioInput;
    // The inner stream decodes the source file. The outer one converts it to the requested
    // audioFormat, and an unsupported conversion surfaces as an exception caught below.
    audioInput=AudioSystem.getAudioInputStream(audioFormat,AudioSystem.getAudioInputStream(sourceFile));
    if(audioInput==null)return(false);

    // create destination file
    WaveFile audioOutput=new WaveFile(destinationFile.getPath(),
    (new StringDecoder(new long[]{-7000325207693117800l,-96312896624787916l})).toString(),true);
    audioOutput.setFormat(audioFormat);
    // The header is written once before the data, where a false result aborts. It is written again
    // after the data, and that second result alone decides success.
    if(audioOutput.writeHeader()==false)
    {
     // format could not be used
     audioOutput.close();
     return(false);
    }

    // convert audio
    long sourceRead=1;
    // Copies in chunks of up to 1024 bytes until read returns 0 or -1 at end of stream.
    byte sourceData[]=new byte[1024];
    while(sourceRead>0)
    {
     // read part of data
     sourceRead=audioInput.read(sourceData);
     if(sourceRead>0)
     {
      // write loaded data
      audioOutput.writeSamples(sourceData,(int)sourceRead);
     }
    }
    if(audioOutput.writeHeader()==true)
    {
     // conversion completed successfully
     audioOutput.close();
     return(true);
    }

    // conversion failed for some reason
    audioOutput.close();
    return(false);
   }catch(UnsupportedAudioFileException e)
   {
    // file format could not be loaded
    return(false);
   }catch(IOException e)
   {
    // file could not be opened
    return(false);
   }
  }
  else
  {
   // read file header
   try
   {
    // retrieve according format
    AudioFormat currentFormat=AudioSystem.getAudioFileFormat(sourceFile).getFormat();

    // only a-law and mu-law data is converted to signed PCM
    if(currentFormat.getEncoding()!=AudioFormat.Encoding.ALAW&&
    currentFormat.getEncoding()!=AudioFormat.Encoding.ULAW)
     return(false);
    // Only A-law and mu-law sources reach this point; both are decoded to signed PCM.
    AudioFormat.Encoding destinationEncoding=AudioFormat.Encoding.PCM_SIGNED;
    if(currentFormat.getSampleSizeInBits()==8)
    {
     destinationEncoding=AudioFormat.Encoding.PCM_SIGNED;
    }
    // The decoded stream is written directly as a WAVE file by AudioSystem.write, which reports
    // failure through the IOException handled below.
    AudioInputStream audioInput=AudioSystem.getAudioInputStream(destinationEncoding,
    AudioSystem.getAudioInputStream(sourceFile));
    AudioSystem.write(audioInput,
    AudioFileFormat.Type.WAVE,destinationFile);
   }catch(UnsupportedAudioFileException e)
   {
    // cannot be converted, just return failure
    return(false);
   }catch(IOException e)
   {
    // file could not be opened
    return(false);
   }
   // Reached only when no exception was thrown during the decode and write.
   return(true);
  }
 }

 // beat settings
 long barDuration;
 /**
  * Beats per bar; a time signature such as 6/8 keeps 6 here and 8 in denominator.
  */
 int numerator;
 /**
  * Public, so assigning it directly skips recalculate and leaves barDuration and barTempo stale.
  */
 public int denominator;
 int barTempo;
 public int noteValue;
 /**
  * Microseconds per quarter note, as the 60000000 divisions assume. Direct writes skip the update
  * of tempo and the bar values.
  */
 public long beatDuration;
 /**
  * Quarter notes per minute, truncated from 60000000/beatDuration.
  */
 int tempo;
 int ticksPerBeat;
 
 /**
  * Static, so every BeatSettings instance shares the same two references.
  */
 public static Editor loopView;
 public static MainWindow singleWaveView;
}

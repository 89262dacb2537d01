#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project folder.
# Copies the AARs listed in tools/aars.txt (and the Compose compiler plugin) with
# maven-dependency-plugin 2.10, unpacks their classes into target/classes (test AARs:
# target/test-classes), runs ONE aapt over the app's res and theirs into target/app-res.apk (what
# Robolectric reads, see src/test/resources/com/android/tools/test_config.properties), and compiles
# the libraries' R classes. The app keeps its hand-written R.java, checked here against aapt's.
set -euo pipefail
T=$PWD/target
APP_PKG=com.sellenor.PMRMadrid
FW=/usr/share/android-framework-res/framework-res.apk

if [ ! -f $T/aars/done ]; then
  items="<artifactItem><groupId>org.jetbrains.kotlin</groupId><artifactId>kotlin-compose-compiler-plugin-embeddable</artifactId><version>2.4.21</version><outputDirectory>$T/kotlin-plugins</outputDirectory><destFileName>compose.jar</destFileName></artifactItem>"
  kind=main
  while IFS=: read -r g a v; do
    case "$g" in '#'*|'') ;; test) kind=test ;;
      *) items+="<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><outputDirectory>$T/aars/$kind</outputDirectory></artifactItem>" ;;
    esac
  done < tools/aars.txt
  mkdir -p $T/aars
  # 2.10, not 3.x: 3.x reads each item's POM, and maps-compose-utils' POM imports a compose-bom
  # that is not served
  cat > $T/aars/pom.xml <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>aars</groupId><artifactId>aars</artifactId><version>1</version>
<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId>
<version>2.10</version><configuration><artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>
POM
  mvn -B -q -f $T/aars/pom.xml dependency:copy
  touch $T/aars/done
fi

rm -rf $T/aar $T/aapt-r
mkdir -p $T/aar $T/aapt-r $T/classes $T/test-classes
res=(-S src/main/res)          # the app's res first: it wins over the libraries'
pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aars/$kind/*.aar; do
    d=$T/aar/$kind/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

# aapt 1 reads no aapt2-only <id name=".."/> and no attribute newer than its framework:
# androidx.core's styleable ColorStateListItem uses android:lStar (API 31). A plain attr named
# android_lStar keeps the R field ColorStateListItem_android_lStar that core's code reads.
find $T/aar -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#' \
  -e 's/ android:lStar="[^"]*"//g'

# Android 10's framework-res has no android:dataExtractionRules (API 31): aapt reads a copy without it
sed 's/ android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M $T/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I $FW -F $T/app-res.apk -J $T/aapt-r --extra-packages "$extra"

# the app keeps its own hand-written R.java: check its ids against aapt's, then drop aapt's
gen=$T/aapt-r/${APP_PKG//.//}/R.java
grep -o '[A-Za-z0-9_]* *= *0x[0-9a-fA-F]*' src/main/java/${APP_PKG//.//}/R.java | tr -d ' ' |
  while read -r kv; do
    grep -qi "int ${kv%%=*}=${kv#*=};" $gen || { echo "R.java: $kv differs from aapt" >&2; exit 1; }
  done
rm $gen
find $T/aapt-r -name R.java > $T/aapt-r/sources.txt
javac -nowarn -encoding UTF-8 --release 17 -d $T/classes @$T/aapt-r/sources.txt

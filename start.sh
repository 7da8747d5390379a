#!/usr/bin/env bash
# Builds the MIDlet suite and opens it in MicroEmulator's window, with the phone's stand-ins from stubs/.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/phone.classpath
PHONE=$(cat target/phone.classpath)
javac --release 8 -encoding UTF-8 -cp "$PHONE" -d target/stubs stubs/javax/microedition/lcdui/StringItem.java
# With no sound card, the tunes play into the speaker stand-in.
[ -d /proc/asound/card0 ] || export ALSA_CONFIG_PATH=/usr/share/alsa/alsa.conf:$PWD/stubs/asound.conf
exec java -cp "target/stubs:stubs:$PHONE" org.microemu.app.Main -d phone/device.xml \
	--impl org.microemu.cldc.file.FileSystem target/KitchenTimer-1.0.0.jar

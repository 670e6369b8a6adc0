#!/usr/bin/env bash
# Starts the program after `mvn package`:
#   run/start.sh phone [--headless]        the MIDlet in MicroEmulator on a 320x480 device
#   run/start.sh bt-server                 BlueCove's emulated Bluetooth stack (start it first)
#   run/start.sh sensor RIDE [BATTERY_MV]  the speed sensor stand-in, riding the RIDE file
# Record stores and the JSR-75 roots (c/, e/) live under run/home/.microemulator.
# GPS_TRACK=file gives the phone a GPS receiver riding that track; BT_PORT (default 8090) is the
# port of the Bluetooth server, used when one is running.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$here")
cp="$(cat "$top/target/classpath.txt"):$top/target/classes:$here"
port=${BT_PORT:-8090}
bt=(-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=127.0.0.1 -Dbluecove.emu.rmiRegistryPort="$port"
    -Djava.rmi.server.hostname=127.0.0.1)
export HOME="$here/home"   # .asoundrc there gives Java Sound a (null) audio device
case "${1:-phone}" in
  bt-server)
    exec java -Dbluecove.emulator.properties="$here/bluetooth.properties" -Djava.rmi.server.hostname=127.0.0.1 \
      -cp "$cp" com.intel.bluetooth.emu.EmuServer --port "$port" ;;
  sensor)
    exec java "${bt[@]}" -Dbluecove.deviceID=2 -cp "$cp" sensor.SpeedSensor "${@:2}" ;;
  phone)
    main=org.microemu.app.Main
    if [ "${2:-}" = --headless ]; then main=org.microemu.app.Headless; fi
    exec java -Djava.awt.headless=$([ $main = org.microemu.app.Headless ] && echo true || echo false) \
      -Duser.home="$HOME" -Dgps.track="${GPS_TRACK:-}" "${bt[@]}" -Dbluecove.deviceID=1 \
      -cp "$cp" $main --appclassloader system --rms file --propertiesjad "$top/target/bike-computer.jad" \
      --device device/device.xml --impl org.microemu.cldc.file.MovableFileSystem somo.phone.core.VeloComputerMidlet ;;
esac

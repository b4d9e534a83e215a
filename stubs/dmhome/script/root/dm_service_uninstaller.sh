#!/bin/sh
# Stand-in for the server's root script that removes a database service; run it as root.
# Usage: dm_service_uninstaller.sh -n <service> [-d <systemd unit directory>]
# Stops the service, unregisters it (systemctl disable with -d, else update-rc.d or chkconfig),
# removes its unit or init.d script, and removes the service script left in DM_HOME/bin.

INITD=/etc/init.d
BIN_DIR=$(cd "$(dirname "$0")/../../bin" && pwd)
NAME=
UNIT_DIR=
while getopts n:d: opt; do
	case $opt in
	n) NAME=$OPTARG ;;
	d) UNIT_DIR=$OPTARG ;;
	*) NAME= ; break ;;
	esac
done
if [ -z "$NAME" ]; then
	echo "Usage: $0 -n <service> [-d <systemd unit directory>]" >&2
	exit 2
fi
if [ "$(id -u)" -ne 0 ]; then
	echo "$0 must be run as root" >&2
	exit 1
fi

if [ -n "$UNIT_DIR" ]; then
	export EL7_SYSTEMD_PATH="$UNIT_DIR"
	if [ -f "$UNIT_DIR/$NAME.service" ]; then
		systemctl stop "$NAME.service"
		systemctl disable "$NAME.service"
		rm -f "$UNIT_DIR/$NAME.service"
		systemctl daemon-reload
	fi
elif [ -f "$INITD/$NAME" ]; then
	"$INITD/$NAME" stop
	if command -v update-rc.d >/dev/null 2>&1; then
		update-rc.d -f "$NAME" remove
	elif command -v chkconfig >/dev/null 2>&1; then
		chkconfig --del "$NAME"
	fi
	rm -f "$INITD/$NAME"
fi

if [ -n "$BIN_DIR" ] && [ -f "$BIN_DIR/$NAME" ]; then
	"$BIN_DIR/$NAME" stop
	rm -f "$BIN_DIR/$NAME"
fi
rm -f "$BIN_DIR/$NAME.service"

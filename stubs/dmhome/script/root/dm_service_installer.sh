#!/bin/sh
# Stand-in for the server's root script that installs a database service; run it as root.
# Usage: dm_service_installer.sh -s <DM_HOME>/bin/<service> [-d <systemd unit directory>]
# Without -d the script moves to /etc/init.d, is registered for boot (update-rc.d, else chkconfig)
# and started. With -d the unit <service>.service written next to the script moves to that
# directory and is enabled and started with systemctl; the script stays in bin.

INITD=/etc/init.d
SRC=
UNIT_DIR=
while getopts s:d: opt; do
	case $opt in
	s) SRC=$OPTARG ;;
	d) UNIT_DIR=$OPTARG ;;
	*) SRC= ; break ;;
	esac
done
if [ -z "$SRC" ]; then
	echo "Usage: $0 -s <service script> [-d <systemd unit directory>]" >&2
	exit 2
fi
if [ "$(id -u)" -ne 0 ]; then
	echo "$0 must be run as root" >&2
	exit 1
fi
NAME=$(basename "$SRC")

if [ -n "$UNIT_DIR" ]; then
	export EL7_SYSTEMD_PATH="$UNIT_DIR"
	mkdir -p "$UNIT_DIR" || exit 1
	if [ -f "$SRC.service" ]; then
		mv "$SRC.service" "$UNIT_DIR/$NAME.service" || exit 1
	fi
	if [ ! -f "$UNIT_DIR/$NAME.service" ] || [ ! -f "$SRC" ]; then
		echo "$SRC or its unit $NAME.service not found" >&2
		exit 1
	fi
	chmod 755 "$SRC"
	systemctl daemon-reload
	systemctl enable "$NAME.service" && systemctl start "$NAME.service"
	exit
fi

if [ -f "$SRC" ]; then
	mv "$SRC" "$INITD/$NAME" || exit 1
fi
if [ ! -f "$INITD/$NAME" ]; then
	echo "$SRC not found" >&2
	exit 1
fi
chmod 755 "$INITD/$NAME"
if command -v update-rc.d >/dev/null 2>&1; then
	update-rc.d "$NAME" defaults || exit 1
elif command -v chkconfig >/dev/null 2>&1; then
	chkconfig --add "$NAME" || exit 1
fi
"$INITD/$NAME" start

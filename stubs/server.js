// Stand-in for the app's tracking server, for runs on this machine: `node stubs/server.js [port]`.
// POST /login (form imei), GET /tasks?device_id=, POST /tasks/{id}/signature (form signature),
// and the socket.io chat on the same port. Data from data.json; changes live in memory only.
const http = require('http');
const { Server } = require('socket.io');
const data = require('./data.json');

const port = Number(process.argv[2] || 8080);

function send(res, status, body) {
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(body));
}

const server = http.createServer((req, res) => {
    const url = new URL(req.url, 'http://localhost');
    let body = '';
    req.on('data', (chunk) => { body += chunk; });
    req.on('end', () => {
        const form = new URLSearchParams(body);
        console.log(req.method, req.url);
        const signature = url.pathname.match(/^\/tasks\/([^/]+)\/signature$/);
        if (req.method === 'POST' && url.pathname === '/login') {
            const deviceId = data.devices[form.get('imei')];
            if (deviceId) send(res, 200, { success: true, data: { device_id: deviceId } });
            else send(res, 404, { message: 'Unknown device identifier' });
        } else if (req.method === 'GET' && url.pathname === '/tasks') {
            send(res, 200, data.tasks.filter((t) => t.device_id === url.searchParams.get('device_id')));
        } else if (req.method === 'POST' && signature) {
            const task = data.tasks.find((t) => t.id === signature[1]);
            if (!task || !form.get('signature')) return send(res, 404, { message: 'Unknown task' });
            task.signature = form.get('signature');
            task.completed = true;
            console.log('signature stored for task', task.id, '(' + task.signature.length + ' Base64 characters)');
            send(res, 200, { success: true });
        } else {
            send(res, 404, { message: 'Not found' });
        }
    });
});

new Server(server).on('connection', (socket) => {
    console.log('chat socket connected:', socket.id);
    socket.on('disconnect', () => console.log('chat socket disconnected:', socket.id));
});

server.listen(port, '127.0.0.1', () => console.log('tracking server stub on http://127.0.0.1:' + port + '/'));
